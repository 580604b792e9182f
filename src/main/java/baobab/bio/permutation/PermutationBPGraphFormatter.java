/*
 * Renders a permutation, read through the PermutationBPGraph interface, as aligned text lines: a
 * permutation line of signed mapped values or of names, an index line of positions, two cycle
 * lines drawn from breakpoint-graph points, and a highlight line marking a reversal or
 * transposition. Every line uses one column width, from canonizedSpanLength for numbers or
 * spanLength for names, so that cells of span+1 characters line up vertically. Points are numbered
 * 1 to last(), while elements run 1 to size(). The public get* methods only join private line
 * builders with newlines, and each call reads the permutation afresh.
 */
package baobab.bio.permutation;

import baobab.util.Util;

/**
 * Class for formating permutations based on their breakpoint graph into string
 * with various indication, e.g. adjacency points, highlights, positions, initial
 * values, and signs.
 * Can format into compact string of mapped values or string of names.
 */
public class PermutationBPGraphFormatter
{
    /**
     * The only state; every string is rebuilt from this permutation on each call, so it reflects
     * the permutation's current contents.
     */
    private PermutationBPGraph permutation;
    
    /**
     * Package-private, so formatters can be created only from code in baobab.bio.permutation.
     */
    PermutationBPGraphFormatter(PermutationBPGraph permutation)
    {
        this.permutation = permutation;
    }
    
    public PermutationBPGraph getPermutation()
    {
        return permutation;
    }
    
    /**
     * Highest point index drawn by the index, cycle and highlight lines: a linear permutation of
     * size 5 has points 1..6, a circular one points 1..5.
     */
    private int last() 
    {
        if(permutation.isLinear())
            return size()+1;
        else
            return size();
    }
    
    // number of elements in a permutation
    private int size()
    {
        return permutation.size();
    }
    
    // width of the largest mapped value, plus one for the sign
    private int canonizedSpanLength()
    {
        // Example: size 9 gives "10", length 2, plus 1, so 3 columns; size 99 gives "100", so 4
        // columns.
        return (""+(size()+1)).length()+1;
    }
    
    private int spanLength()
    {
        int canonizedLength = canonizedSpanLength();
        // Name cells get one column beyond the longest name, but are never narrower than the
        // numeric width, because position and cycle numbers are still printed with span-1 digits
        // in name mode. Example: longest name 2 and size 99 give max(3, 4) = 4.
        int spanLength = permutation.getLongestNameLength()+1;
        if(spanLength < canonizedLength)
            spanLength = canonizedLength;
        return spanLength;
    }
    
    /**
     * Convert the specified reversal (as two positions in the permutation) to a string in the
     * canonized format e.g. "from [ 3]  1 to  6 [12]".
     * @param start
     * @param end
     * @return the formatted reversal
     */
    public String reversalToCanonizedString(int start, int end)
    {
        // Lets callers pass the endpoints in either order; end is exclusive, so the last reversed
        // element is read at end-1.
        if(start > end)
        {
            // just internal modification
            int tmp = start;
            start = end;
            end = tmp;
        }

        int span = canonizedSpanLength();
        // Positions are unsigned, so they take span-1 digits, one fewer than the signed values
        // beside them.
        String startPStr = "["+Util.intToUnsignedFormattedString(start,span-1)+"]";
        String endPStr = "["+Util.intToUnsignedFormattedString(end,span-1)+"]";     
        int startValue = permutation.getValueAt(start);
        String startVStr = Util.intToFormattedString(startValue,span);
        int endValue = permutation.getValueAt(end-1);
        String endVStr = Util.intToFormattedString(endValue,span);
        return "from "+startPStr+" "+startVStr+" to "+endVStr+" "+endPStr;
    }
    
    private String highlightLine(boolean isCanonized, int start, int end)
    {
        if(start > end)
        {
            // just internal modification
            int tmp = start;
            start = end;
            end = tmp;
        }
        
        // Three leading characters match the ":: " prefix of the permutation line.
        String result = "   ";
        int span = 0;
        if(isCanonized)
            span = canonizedSpanLength();
        else span = spanLength();
        
        // leading space + span for each element
        int spaceSpan = 1;

        // Each cell is span+1 wide, the same as one element plus its trailing space in the
        // permutation line, so cell i sits under element i.
        String space = Util.span(" ", span+spaceSpan);
        String highlight = Util.span("-", span+spaceSpan);
     
        // space until first entry
        for(int i=1; i < start; i++)
            result += space;
        
        // highlight sequence
        for(int i=start; i < end; i++)
            result += highlight;

        // space from last entry
        for(int i=end; i <= last(); i++)
            result += space;
        
        // Blank, dashed and trailing cells always add up to last() cells, so the summary starts at
        // the same column for any range; e.g. start 3, end 5, last 6 gives 2 blanks, 2 dashes and
        // 2 blanks.
        result += " ("+reversalToCanonizedString(start, end)+")";
        
        return result;
    }
    
    /**
     * Special case for transpositions with possible positional overlap
     * @param isCanonized
     * @param start
     * @param middle
     * @param end
     * @return the highlight line
     */
    private String highlightLine(boolean isCanonized, int start, int middle, int end)
    {
        // The three conditional swaps sort the arguments so that start <= middle <= end for any
        // input order; e.g. (5, 2, 3) becomes (3, 2, 5), then (2, 3, 5).
        if(start > end)
        {
            // just internal modification
            int tmp = start;
            start = end;
            end = tmp;
        }
        if(start > middle)
        {
            // just internal modification
            int tmp = start;
            start = middle;
            middle = tmp;
        }
        if(middle > end)
        {
            // just internal modification
            int tmp = middle;
            middle = end;
            end = tmp;
        }
        
        String result = "   ";
        int span = 0;
        if(isCanonized)
            span = canonizedSpanLength();
        else span = spanLength();
        
        // leading space + span for each element
        int spaceSpan = 1;

        String space = Util.span(" ", span+spaceSpan);
        String highlight = Util.span("-", span+spaceSpan);
        // The middle cell is a bar followed by span dashes, the same width as the other cells, and
        // it marks where the second block begins.
        String highlightMiddle = "|";
        highlightMiddle = "|";
        highlightMiddle += Util.span("-", span+spaceSpan-1);
     
        // space until first entry
        for(int i=1; i < start; i++)
            result += space;
        
        // highlight sequence 1
        for(int i=start; i < middle; i++)
            result += highlight;

        // highlight middle
        result += highlightMiddle;
        
        // highlight sequence 2
        for(int i=middle+1; i < end; i++)
            result += highlight;
        
        // space from last entry
        for(int i=end; i <= last(); i++)
            result += space;
        
        // The summary describes two blocks with exclusive ends, start..middle-1 and middle..end-1,
        // so the value before the middle tag belongs to the first block and the one after it to
        // the second.
        String startPStr = "["+Util.intToUnsignedFormattedString(start,span-1)+"]";
        String midPStr = "["+Util.intToUnsignedFormattedString(middle,span-1)+"]";
        String endPStr = "["+Util.intToUnsignedFormattedString(end,span-1)+"]";     
        int startValue = permutation.getValueAt(start);
        String startVStr = Util.intToFormattedString(startValue,span);
        int mid1Value = permutation.getValueAt(middle-1);
        String mid1VStr = Util.intToFormattedString(mid1Value,span);
        int mid2Value = permutation.getValueAt(middle);
        String mid2VStr = Util.intToFormattedString(mid2Value,span);
        int endValue = permutation.getValueAt(end-1);
        String endVStr = Util.intToFormattedString(endValue,span);
        result += " (from "+startPStr+" "+startVStr+" to "+mid1VStr+" "+midPStr+" and from "+midPStr+" "+
            mid2VStr+" to "+endVStr+" "+endPStr+")"; 
        
        return result;
    }
    
    /**
     * Labels every point 1..last() as a number of span-1 digits plus a dot, so each label is span
     * wide and, with the separating space, has the same span+1 pitch as the permutation line.
     */
    private String indexLine(boolean isCanonized)
    {   
        int span = 0;
        if(isCanonized)
            span = canonizedSpanLength();
        else span = spanLength();
        
        String result = "";
        String spaceSpan = " ";
        for(int i=1; i <= last(); i++)
        {
            // Puts the separator before every label except the first.
            if(result != "")
                result += spaceSpan;
            result += Util.intToUnsignedFormattedString(i,span-1)+".";
        }
        return "  "+result;
    }
    
    /**
     * Builds two rows over points 1..last(): the first shows the cycle number, followed by ">" for
     * partition 0 or preceded by "<" otherwise, and the second shows ":" and the position of the
     * point's next point.
     */
    private String cycleLine(boolean isCanonized)
    {
        int span = 0;
        if(isCanonized)
            span = canonizedSpanLength();
        else
            span = spanLength();
        
        String spaceSpan = " ";
        // Points whose cycle is an adjacency print span dots in both rows, the same width as a
        // cycle cell of span-1 digits plus one mark.
        String adjacency = Util.span(".",span);  
        
        String firstLine = "";
        for(int i=1; i <= last(); i++)
        {
            if(firstLine != "")
                firstLine += spaceSpan;
            
            BPGraphPoint p = permutation.getPointAt(i);
            
            if(p.getCycle().isAdjacency())
                firstLine += adjacency;
            else{
                int cycleId = p.getCycle().getNumber();
                String cycleStr = Util.intToUnsignedFormattedString(cycleId,span-1);
                int partitionId = p.getCyclePartition().getId();
                
                firstLine += (partitionId == 0)?
                    cycleStr+">":  // partition 0
                    "<"+cycleStr;  // other partition
            }
        }
        
        // second line: next point for each vertex
        String secondLine = "";
        for(int i=1; i <= last(); i++)
        {
            if(secondLine != "")
                secondLine += spaceSpan;
            
            BPGraphPoint p = permutation.getPointAt(i);
            
            if(p.getCycle().isAdjacency())
                secondLine += adjacency;
            else{
                // Only non-adjacency points are asked for a next point here.
                int nextPoint = p.getNextPoint().getPosition();
                String nextStr = Util.intToUnsignedFormattedString(nextPoint,span-1);
                secondLine += ":"+nextStr;
            }
        }
        
        // Both rows get the same two-space indent as the index line.
        return "  "+firstLine+"\n  "+secondLine;
    }
    
    /**
     * Iterates to size(), not last(), because the extra point of a linear permutation has no
     * element; the cycle count is appended after the closing "::".
     */
    public String getCanonizedString()
    {
        // numbers
        int span = canonizedSpanLength();
        String spaceSpan = " ";
        String perm = ":: ";
        for(int i=1; i <= size(); i++)
        {
            int element = permutation.getMappedValueAt(i);
            perm += Util.intToFormattedString(element,span)+spaceSpan;
        }
        perm += " :: "+permutation.getNumberOfCycles()+" cycles";
        return perm;
    }
    
    /**
     * Same layout as the canonized line, but it prints names with their reversal flag, padded to
     * spanLength.
     */
    public String getString()
    {
        // names
        int span = spanLength();
        String spaceSpan = " ";
        String perm = ":: ";
        for(int i=1; i <= size(); i++)
        {
            String name = permutation.getNameAt(i);
            boolean isReverted = permutation.isRevertedAt(i);
            perm += Util.nameToFormattedString(name,isReverted,span)+spaceSpan;
        }
        perm += " :: "+permutation.getNumberOfCycles()+" cycles";
        return perm;
    }
    
    public String getIndexedString()
    {
        return getIndexedString(true);
    }
    
    public String getIndexedString(boolean isCanonized)
    {
        // One flag picks both the permutation line and the column width used by the index line, so
        // the two lines stay aligned.
        return indexLine(isCanonized)+"\n"+(isCanonized?getCanonizedString():getString());
    }
    
    public String getHighlightedString(int start, int end)
    {
        return getHighlightedString(true, start, end);
    }
    
    public String getHighlightedString(boolean isCanonized, int start, int end)
    {
        return (isCanonized?getCanonizedString():getString())+"\n"+highlightLine(isCanonized, start, end);
    }
    
    public String getHighlightedString(int start, int middle, int end)
    {
        return getHighlightedString(true, start, middle, end);
    }
    
    public String getHighlightedString(boolean isCanonized, int start, int middle, int end)
    {
        return (isCanonized?getCanonizedString():getString())+"\n"+highlightLine(isCanonized, start, middle, end);
    }
    
    public String getIndexedHighlightedString(int start, int end)
    {
        return getIndexedHighlightedString(true, start, end);
    }
    
    public String getIndexedHighlightedString(boolean isCanonized, int start, int end)
    {
        return getIndexedString(isCanonized)+"\n"+highlightLine(isCanonized, start, end);
    }
    
    public String getIndexedHighlightedCycledString(int start, int end)
    {
        return getIndexedHighlightedCycledString(true, start, end);
    }
    
    public String getIndexedHighlightedCycledString(boolean isCanonized, int start, int end)
    {
        // Line order is index, cycle rows, permutation, then highlight, so the dashes fall
        // directly under the elements they mark.
        return getIndexedCycledString(isCanonized)+"\n"+highlightLine(isCanonized, start, end);
    }
    
    public String getIndexedHighlightedString(int start, int middle, int end)
    {
        return getIndexedHighlightedString(true, start, middle, end);
    }
    
    public String getIndexedHighlightedString(boolean isCanonized, int start, int middle, int end)
    {
        return getIndexedString(isCanonized)+"\n"+highlightLine(isCanonized, start, middle, end);
    }

    public String getIndexedHighlightedCycledString(int start, int middle, int end)
    {
        return getIndexedHighlightedCycledString(true, start, middle, end);
    }
    
    public String getIndexedHighlightedCycledString(boolean isCanonized, int start, int middle, int end)
    {
        return getIndexedCycledString(isCanonized)+"\n"+highlightLine(isCanonized, start, middle, end);
    }
    
    public String getIndexedCycledString()
    {
        return getIndexedCycledString(true);
    }
    
    /**
     * Returns the index line, the cycle lines and the permutation line
     * @param isCanonized
     * @return the formatted permutation
     */
    public String getIndexedCycledString(boolean isCanonized)
    {
        return indexLine(isCanonized)+"\n"+cycleLine(isCanonized)+"\n"+(isCanonized?getCanonizedString():getString());
    }
    
    /**
     * No padding or cycle count; mapped values are joined with dots, e.g. 3, -1 and 2 give
     * "3.-1.2", and an empty permutation gives an empty string.
     */
    public String getSimpleMappedString()
    {
        String perm = "";
        for(int i=1; i <= size(); i++)
        {
            int element = permutation.getMappedValueAt(i);
            if(i>1)
                perm += ".";
            perm += element;
        }
        return perm;
    }
}
