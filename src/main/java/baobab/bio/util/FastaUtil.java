/*
 * Extracts the 1-based, inclusive character range first..last from FASTA sequence text. When the
 * first line starts with '>', it is echoed with the range appended. Sequence lines are counted
 * cumulatively, and the selected characters are re-wrapped into lines of LINE characters. Example:
 * with 60-character lines and range 58..65, the code takes characters 58-60 from line one and
 * 61-65 from line two.
 */
package baobab.bio.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Utility to extract substrings from a fasta file.
 */
public class FastaUtil {

    private static final int LINE = 60;

    /**
     * Returns the substring [first...last] from the fasta file 
     * represented by InputStream.
     */
    public static String getSubstring(InputStream stream, int first, int last) 
        throws IOException 
    {
        InputStreamReader input = new InputStreamReader(stream);
        return getSubstring(input, first, last);
    }

    /**
     * Returns the substring [first...last] from the file fileName which
     * must be a fasta file.
     */
    public static String getSubstring(String fileName, int first, int last) 
        throws IOException
    {
        try (FileReader input = new FileReader(fileName)) {
            return getSubstring(input, first, last);
        }
    }

    /**
     * Returns the substring [first...last] from the fasta file 
     * represented by input.
     */
    public static String getSubstring(InputStreamReader input, int first, int last) 
        throws IOException 
    {
        // Reversed bounds are swapped, so 65..58 gives the same result as 58..65.
        if (first > last) {
            int tmp = last;
            last = first;
            first = tmp;
        }
        BufferedReader reader = new BufferedReader(input);
        StringBuffer result = new StringBuffer();
        String suffix = "";
        boolean isFirst = true;
        int pos = 0;
        boolean end = false;
        String line;
        while (!end && (line = reader.readLine()) != null) {
            boolean goToNext = false;
            if (isFirst) {
                isFirst = false;
                // Only the very first line is checked for a header; it does not advance pos.
                if (line.startsWith(">")) {
                    result.append (line+" ["+first+":"+last+"]\n");
                    goToNext = true;
                }
            }
            if (!goToNext) {
                int subStart = 0;
                int subEnd = 0;
                // pos and nextPos bound the 1-based positions pos+1..nextPos held by this line.
                int nextPos = pos + line.length();
                // The line holding first starts the cut there; later lines start at column 0.
                if ((first > pos) && (first <= nextPos)) {
                    subStart = first - pos - 1;
                }
                // The range runs past this line, so everything to the line's end is taken.
                if ((first <= nextPos) && (last > nextPos)) {
                    subEnd = line.length();
                }
                // The line holding last ends the cut and stops further reading.
                if ((last > pos) && (last <= nextPos)) {
                    subEnd = last - pos;
                    end = true;
                }
                // subEnd stays 0 for lines before the range, so they add nothing.
                if (subEnd > 0) {
                    suffix += line.substring(subStart, subEnd);
                    // Every full output line is flushed, and the rest carries over.
                    while (suffix.length() >= LINE) {
                        result.append(suffix.substring(0,LINE)+"\n");
                        suffix = suffix.substring(LINE);
                    }
                }
                pos = nextPos;
            }
        }
        // Flushes the final partial line; a range past the end of the data returns only what
        // exists.
        if (suffix.length() > 0) {
            result.append(suffix+"\n");
        }
        return result.toString();
    }

}
