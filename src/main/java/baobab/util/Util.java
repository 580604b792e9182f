/*
 * Static helpers with no shared state: timestamp strings, fixed-width number and name formatting,
 * one-shot Deflate compression and Inflate decompression of byte arrays, condensing the set
 * positions of a BitList into range strings such as 1,-,3,10, and fire-and-forget file gzip and
 * deletion.
 */
package baobab.util;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class Util {

    /**
     * Each call builds its own formatter, so no SimpleDateFormat instance is shared between calls
     * or threads.
     */
    public static String currentTimeStamp() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return simpleDateFormat.format(new Date());
    }
    /**
     * Same as currentTimeStamp, with milliseconds appended after two colons.
     */
    public static String currentFullTimeStamp() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss::SSS");
        return simpleDateFormat.format(new Date());
    }

    /**
     * Uses only dots and a hyphen as separators, with no slashes or spaces, so the result fits
     * inside file names.
     */
    public static String currentSimpleTimeStamp() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd-HH.mm.ss");
        return simpleDateFormat.format(new Date());
    }

    /**
     * Concatenates sep num times; a zero or negative num gives the empty string.
     */
    public static String span(String sep, int num) {
        String result = "";
        for(int i=0; i<num; i++)
            result += sep;
        return result;
    }

    /**
     * Puts + for positive, - for negative and a space for zero before the zero-padded absolute
     * value, so the result is span characters long when the number fits; e.g. -42 with span 5
     * gives -0042.
     */
    public static String intToFormattedString(int i, int span) {
        String sign=" ";
        if(i > 0) sign = "+";
        else if(i < 0) sign = "-";
        return sign + intToUnsignedFormattedString(i, span-1);
    }

    /**
     * Pads the name with spaces to span - 1 characters and prefixes - when reverted, + otherwise;
     * "ab" with span 5 gives "+ab  ". A longer name is not cut.
     */
    public static String nameToFormattedString(String name, boolean isReverted, int span) {
        String sign = " ";
        if(isReverted) sign = "-";
        else sign = "+";

        name = name + span(" ", span - 1 - name.length());
        return sign + name;
    }

    /**
     * Left-pads with zeros to span digits; a longer number comes back whole, so 123456 with span 3
     * stays 123456.
     */
    public static String intToUnsignedFormattedString(int i, int span) {
        String n = "" + Math.abs(i);
        return span("0", span - n.length()) + n;		
    }


    /**
     * text.getBytes uses the platform default charset. One deflate call after finish writes the
     * stream into the oversized buffer, and the result is trimmed to the bytes written.
     */
    public static byte[] compressString(String text) {
        byte[] input = text.getBytes();
        byte[] output = new byte[input.length * 15];
        Deflater compresser = new Deflater(Deflater.BEST_COMPRESSION);
        compresser.setInput(input);
        compresser.finish();
        int compressedLength = compresser.deflate(output);
        compresser.end();
        byte[] compressed = new byte[compressedLength];
        for (int i=0; i<compressedLength; i++)
            compressed[i]=output[i];
        return compressed;
    }

    public static byte[] compressBytes(byte[] input) {
        // The 64 spare bytes hold the stream header and trailer that even a one-byte input needs.
        byte[] output = new byte[input.length * 5 + 64];
        Deflater compresser = new Deflater(Deflater.BEST_COMPRESSION);
        compresser.setInput(input);
        compresser.finish();
        int compressedLength = compresser.deflate(output);
        compresser.end();
        byte[] compressed = new byte[compressedLength];
        for (int i=0; i<compressedLength; i++)
            compressed[i]=output[i];
        return compressed;
    }
    /**
     * Writes into a buffer supplied by the caller and returns the number of bytes written, so the
     * caller must size that buffer.
     */
    public static int compressBytes(byte[] decompressed, byte[] compressed) {
        Deflater compresser = new Deflater(Deflater.BEST_COMPRESSION);
        compresser.setInput(decompressed);
        compresser.finish();
        int compressedLength = compresser.deflate(compressed);
        compresser.end();
        return compressedLength;
    }

    /**
     * Inflates until the stream ends; e.g. 10 input bytes start a 200-byte buffer that grows to
     * 401 and then 803 as it fills. A truncated stream (no output and more input needed) or a
     * swallowed DataFormatException both return the bytes decoded so far.
     */
    public static byte[] decompressBytes(byte[] compressed) {
        Inflater decompresser = new Inflater();
        decompresser.setInput(compressed, 0, compressed.length);
        // The output buffer starts at 20 times the input length and doubles whenever it fills up.
        byte[] result = new byte[compressed.length * 20];
        int resultLength = 0;
        try {
            while (!decompresser.finished()) {
                if (resultLength == result.length)
                    result = Arrays.copyOf(result, result.length * 2 + 1);
                int length = decompresser.inflate(result, resultLength, result.length - resultLength);
                if (length == 0 && decompresser.needsInput())
                    break;
                resultLength += length;
            }
        } catch (DataFormatException e) {}
        decompresser.end();
        byte[] decompressed = new byte[resultLength];
        for (int i=0; i<resultLength; i++)
            decompressed[i] = result[i];
        return decompressed;
    }
    /**
     * Inflates only the first len bytes, in one inflate call, into the caller's buffer and returns
     * the count written; a format error leaves the count at 0.
     */
    public static int decompressBytes(byte[] compressed, int len, byte[] decompressed) {
        Inflater decompresser = new Inflater();
        decompresser.setInput(compressed, 0, len);
        int resultLength = 0;
        try {
            resultLength = decompresser.inflate(decompressed);
        } catch (DataFormatException e) {}
        decompresser.end();
        return resultLength;

    }

    /**
     * Shortcut for the variant below without the description lookup.
     */
    public static String listAsCondensedString(BitList list, String[] mapIntToName, char sep, boolean condenseNames) {// with sep ',' returns e.g. 1,-,10,14
        return listAsCondensedString(list, mapIntToName, null, sep, condenseNames);
    }

    public static String listAsCondensedString(BitList list, String[] mapIntToName, Hashtable<String, TreeSet<String>> mapNamesToDescriptions, char sep, boolean condenseNames) {	// with sep ',' returns e.g. 1,-,10,14
        // if mapNamesToDescriptions != null, the descriptions of each set name are listed instead of the name itself

        TreeSet<String> sorted = new TreeSet<String>();
        // Collects the names of set positions, or all descriptions of each such name, into a
        // TreeSet, which removes duplicates and orders them as strings, so "10" comes before "2".
        for(int i=0; i<list.size(); i++) 
            if(list.get(i)) {
                if(mapNamesToDescriptions == null)
                    sorted.add(mapIntToName[i]);
                else sorted.addAll(mapNamesToDescriptions.get(mapIntToName[i]));
            }
        if(sorted.isEmpty())
            return "";

        String result = "";
        // prev is the last number seen and prevPrev the start of a two-number run waiting for a
        // third; 0 means nothing is held in either.
        int prev = 0, prevPrev = 0;
        boolean compactStart = false;
        for(String currentStr : sorted) {
            if(!condenseNames)
                result += sep + currentStr;
            else {
                // Takes the first run of digits in the string, so "set12a" becomes 12.
                Pattern numberPattern = Pattern.compile(".*?([0-9]+).*?");
                Matcher numberMatcher = numberPattern.matcher(currentStr);
                numberMatcher.matches();
                currentStr = numberMatcher.group(1);
                int current = new Integer(currentStr);
                // Trace for 1,2,3,10,14: 2 sets prevPrev to 1; 3 emits 1 and the dash and starts a
                // compact run; 10 breaks the run and emits 3; 14 emits 10; the tail adds 14,
                // giving 1,-,3,10,14. Two consecutive numbers such as 4,5 are emitted one by one.
                if(prev != 0) {
                    if(current != prev + 1) {
                        if(prevPrev != 0) {
                            result += "" + sep + prevPrev;
                            prevPrev = 0;
                        }
                        result += "" + sep + prev;
                        compactStart = false;
                    }
                    else {
                        if(prevPrev != 0) {
                            result += "" + sep + prevPrev;
                            prevPrev = 0;
                            result += sep + "-";
                            compactStart = true;
                        }
                        else if(!compactStart)
                            prevPrev = prev;
                    }
                }
                prev = current;
            }
        }
        // Flushes the held numbers, since the loop emits a number only once the next one shows
        // whether it continues a run.
        if(condenseNames) {
            if(prevPrev != 0) {
                result += "" + sep + prevPrev;
            }
            result += "" + sep + prev;

        }
        // Drops the leading separator that each append writes first.
        return result.substring(1);
    }


    /**
     * Lists set bit positions, zero-padded to span digits when span is positive, and folds runs of
     * three or more into first,-,last; e.g. bits 1,2,3,10,11 give 1,-,3,10,11.
     */
    public static String listAsCondensedString(BitList list, int span, char sep) {	// span specifies the numeric span of each id
        // with sep ',' returns e.g. 1,-,10,14
        String result = "";
        for(int i=0; i<list.size(); i++) {
            if(list.get(i)) {
                if(!result.equals(""))
                    result += sep;
                String next = "";
                if(span > 0)
                    next = intToUnsignedFormattedString(i, span);
                else next = "" + i;
                result += next;
                int j=i;
                while(j<list.size() - 1 && list.get(j+1)) j++;
                // A run of two is not folded; the loop then reaches its second bit normally.
                if(j - i >= 2) {
                    result += sep + "-";
                    if(span > 0)
                        next = intToUnsignedFormattedString(j, span);
                    else next = "" + j;
                    result += sep + next;
                    i=j;
                }
            }
        }
        return result;
    }


    /**
     * Starts an external gzip process on the file without waiting for it; a failure to start is
     * ignored.
     */
    public static void gzipFile(String fileToZip) {
        try {
            Runtime.getRuntime().exec(new String[] {"gzip", fileToZip});
        } catch(IOException e) {}
    }

    /**
     * The boolean from delete is ignored, so a missing or undeletable file passes silently.
     */
    public static void removeFile(String fileToRemove) {
        File tmp = new File(fileToRemove);
        tmp.delete();
    }

}
