/*
 * Renders a Permutation as fixed-width text for display: a value line (numbers or gene names plus
 * the cycle count), and optionally an index line, a two-line cycle diagram and a dashed line
 * marking one or two adjacent segments. Each line is built from columns whose width comes from
 * canonizedSpanLength or spanLength, so the lines stack into a grid. Public methods only
 * concatenate these private builders in a fixed order, and overloads without the boolean pick the
 * numeric (canonized) layout. The formatter keeps no state besides the permutation, so every call
 * reads the permutation's current values, points and cycles.
 */
package baobab.bio.permutation;

import baobab.util.Util;

public class PermutationFormatter {

    private Permutation permutation;

    PermutationFormatter(Permutation permutation) {
        this.permutation = permutation;
    }

    public Permutation getPermutation() {
        return permutation;
    }

    /**
     * Number of point positions to draw. A linear permutation has one more point than elements,
     * e.g. 5 elements give points 1..6, while a circular one has exactly size() points. Index,
     * cycle and highlight lines use this bound, whereas the value lines stop at size().
     */
    private int last() {
        if (permutation.isLinear()) {
            return size() + 1;
        } else {
            return size();
        }
    }

    private int size() {
        return permutation.size();
    }

    /**
     * Worked example: with 9 elements, size()+1 is 10, whose two digits plus one give a width of
     * 3, so the largest point index still fits with one spare character.
     */
    private int canonizedSpanLength() {
        // Returns the length, in number of characters, needed to draw a column.
        // Fixed size: the length of (number of points + 1), plus one.
        return ("" + (size() + 1)).length() + 1;
    }

    /**
     * Name-based width never falls below the numeric one, so switching isCanonized off can only
     * widen the columns. A longest name of 6 characters gives 7, while a 1-character name falls
     * back to the canonized width.
     */
    private int spanLength() {
        // Returns the length, in number of characters, needed to draw a column
        // according to the names.
        int canonizedLength = canonizedSpanLength();

        int spanLength = (permutation.getLongestNameLength() + 1);
        if (spanLength < canonizedLength) {
            spanLength = canonizedLength;
        }
        return spanLength;
    }

    /**
     * Describes a segment by its boundary points and the element values just inside them. Points
     * sit between elements, so the last element covered before point end is at end-1. For start 2
     * and end 5 it shows the values at positions 2 and 4. Arguments may come in either order.
     */
    public String reversalToCanonizedString(int start, int end) {
        if (start > end) {
            int tmp = start;
            start = end;
            end = tmp;
        }

        int span = canonizedSpanLength();

        String startPStr = "["
            + Util.intToUnsignedFormattedString(start, span - 1) + "]";
        String endPStr = "[" + Util.intToUnsignedFormattedString(end, span - 1)
            + "]";
        int startValue = permutation.getValueOf(start);
        String startVStr = Util.intToFormattedString(startValue, span);
        int endValue = permutation.getValueOf(end - 1);
        String endVStr = Util.intToFormattedString(endValue, span);

        String result = "from " + startPStr + " " + startVStr + " to " + endVStr
            + " " + endPStr;
        return result;
    }

    /**
     * Draws one dashed segment under the value line, followed by its text description from
     * reversalToCanonizedString. Every column is span+1 characters wide: blanks for points
     * 1..start-1, dashes for start..end-1, and blanks again from end up to last(), so the line
     * spans every point column.
     */
    private String highlightLine(boolean isCanonized, int start, int end) {
        if (start > end) {
            int tmp;
            tmp = start;
            start = end;
            end = tmp;
        }

        // Three-character indent that sits in front of the first column.
        String result = "   ";

        int span = 0;
        if (isCanonized) {
            span = canonizedSpanLength();
        } else {
            span = spanLength();
        }

        int spaceSpan = 1;

        String space = Util.span(" ", span + spaceSpan);
        String highlight = Util.span("-", (span + spaceSpan));

        for (int i = 1; i < start; i++) {
            result += space;
        }
        for (int i = start; i < end; i++) {
            result += highlight;
        }
        for (int i = end; i <= last(); i++) {
            result += space;
        }

        result += " (" + reversalToCanonizedString(start, end) + ")";
        return result;
    }

    /**
     * Two-segment variant: the three boundaries are first put in ascending order, then the
     * segments start..middle and middle..end are drawn with a bar marking the shared middle point.
     */
    private String highlightLine(boolean isCanonized, int start, int middle,
        int end) {
        // These three compare-and-swaps fully sort the values. The first two leave the overall
        // minimum in start, and the last orders middle and end. For example, 7, 2, 4 becomes 2, 4,
        // 7.
        if (start > end) {
            int tmp;
            tmp = start;
            start = end;
            end = tmp;
        }
        if (start > middle) {
            int tmp;
            tmp = start;
            start = middle;
            middle = tmp;
        }
        if (middle > end) {
            int tmp;
            tmp = middle;
            middle = end;
            end = tmp;
        }

        String result = "   ";

        int span = 0;
        if (isCanonized) {
            span = canonizedSpanLength();
        } else {
            span = spanLength();
        }
        int spaceSpan = 1;

        String space = Util.span(" ", (span + spaceSpan));
        String highlight = Util.span("-", (span + spaceSpan));
        // The middle column keeps the width span+1 by using one bar plus span dashes in place of
        // the span+1 dashes of a plain column.
        String highlightMiddle = "|";
        highlightMiddle = "|";
        highlightMiddle += Util.span("-", (span + spaceSpan - 1));

        for (int i = 1; i < start; i++) {
            result += space;
        }
        for (int i = start; i < middle; i++) {
            result += highlight;
        }
        result += highlightMiddle;
        // Starts at middle+1 because the middle column has already been drawn above.
        for (int i = middle + 1; i < end; i++) {
            result += highlight;
        }
        for (int i = end; i <= last(); i++) {
            result += space;
        }

        String startPStr = "["
            + Util.intToUnsignedFormattedString(start, span - 1) + "]";
        String midPStr = "["
            + Util.intToUnsignedFormattedString(middle, span - 1) + "]";
        String endPStr = "[" + Util.intToUnsignedFormattedString(end, span - 1)
            + "]";

        int startValue = permutation.getValueOf(start);
        String startVStr = Util.intToFormattedString(startValue, span);
        // The first segment ends at element middle-1 and the second begins at element middle,
        // mirroring the end-1 rule of the single-segment description.
        int mid1Value = permutation.getValueOf(middle - 1);
        String mid1VStr = Util.intToFormattedString(mid1Value, span);
        int mid2Value = permutation.getValueOf(middle);
        String mid2VStr = Util.intToFormattedString(mid2Value, span);
        int endValue = permutation.getValueOf(end - 1);
        String endVStr = Util.intToFormattedString(endValue, span);

        result += " (from " + startPStr + " " + startVStr + " to " + mid1VStr
            + " " + midPStr + " and from " + midPStr + " " + mid2VStr + " to "
            + endVStr + " " + endPStr + ")";
        return result;
    }

    /**
     * Numbers every point column 1..last(), each number written in span-1 characters followed by a
     * dot, so the column is span wide and the separator brings it to span+1, matching the
     * highlight columns.
     */
    private String indexLine(boolean isCanonized) {
        int span = 0;
        if (isCanonized) {
            span = canonizedSpanLength();
        } else {
            span = spanLength();
        }

        String result = "";

        String spaceSpan = " ";
        for (int i = 1; i <= last(); i++) {
            // Puts a separator only between columns, not before the first one.
            if (result != "") {
                result += spaceSpan;
            }
            result += Util.intToUnsignedFormattedString(i, (span - 1)) + ".";
        }

        return "  " + result;
    }

    /**
     * Builds two rows per point column. The first row shows the cycle number, with the arrow after
     * it for partition 0 and before it for partition 1. The second row shows the position of the
     * next point on the cycle. Points in an adjacency cycle are drawn as a row of dots in both
     * rows.
     */
    private String cycleLine(boolean isCanonized) {
        int span = 0;
        if (isCanonized) {
            span = canonizedSpanLength();
        } else {
            span = spanLength();
        }

        String spaceSpan = " ";
        String adjacency = Util.span(".", span);

        /* Cycles */
        String firstLine = "";
        for (int i = 1; i <= last(); i++) {
            if (firstLine != "") {
                firstLine += spaceSpan;
            }
            Point p = permutation.getPointAt(i);
            // Adjacency points are filtered out before any partition or next point is read, so
            // only points of non-adjacency cycles reach getCyclePartition and getNextPoint.
            if (p.getCycle().isAdjacency()) {
                firstLine += adjacency;
            } else {
                int cycleId = p.getCycle().getNumber();
                String cycleStr = Util.intToUnsignedFormattedString(cycleId,
                    span - 1);
                int partitionId = p.getCyclePartition().getId();
                firstLine += (partitionId == 0) ? cycleStr + ">" : "<"
                    + cycleStr;
            }
        }
        /* Point indices */
        String secondLine = "";
        for (int i = 1; i <= last(); i++) {
            if (secondLine != "") {
                secondLine += spaceSpan;
            }
            Point p = permutation.getPointAt(i);
            if (p.getCycle().isAdjacency()) {
                secondLine += adjacency;
            } else {
                // The next point is the link that Cycle.activate sets with setNextPoint while
                // building the ordered path, so this row reflects the cycles' activated order.
                int nextPoint = p.getNextPoint().getPosition();
                String nextStr = Util.intToUnsignedFormattedString(nextPoint,
                    span - 1);
                secondLine += ":" + nextStr;
            }
        }

        return "  " + firstLine + "\n  " + secondLine;
    }

    /** Gets a canonized String of the permutation. */
    public String getCanonizedString() {

        int span = canonizedSpanLength();
        String spaceSpan = " ";

        /* Main line */
        String perm = ":: ";
        // Runs over elements 1..size(), not points 1..last(), so a linear permutation shows one
        // fewer value than the index row has columns.
        for (int i = 1; i <= size(); i++) {
            int element = permutation.getValueOf(i);
            perm += Util.intToFormattedString(element, span) + spaceSpan;
        }
        // The cycle count comes from the permutation itself rather than from the cycle row, so it
        // is printed even when no cycle diagram is drawn.
        perm += " :: " + permutation.getNumberOfCycles() + " cycles";

        return perm;
    }

    /** Gets a String of the permutation, using the gene names. */
    public String getString() {

        int span = spanLength();
        String spaceSpan = " ";

        /* Main line */
        String perm = ":: ";
        // Same layout as getCanonizedString, but each element is written as its gene name plus its
        // reversal flag, in the name-aware width.
        for (int i = 1; i <= size(); i++) {
            String name = permutation.getNameOf(i);
            boolean isReverted = permutation.isRevertedAt(i);
            perm += Util.nameToFormattedString(name, isReverted, span)
                + spaceSpan;
        }
        perm += " :: " + permutation.getNumberOfCycles() + " cycles";

        return perm;
    }

    public String getIndexedString() {
        return getIndexedString(true);
    }

    /**
     * Index row stacked above the value line. Both use the width chosen by isCanonized, so the
     * columns of the two rows stay the same size.
     */
    public String getIndexedString(boolean isCanonized) {
        return indexLine(isCanonized) + "\n"
            + ((isCanonized) ? getCanonizedString() : getString());
    }

    public String getHighlightedString(int start, int end) {
        return getHighlightedString(true, start, end);
    }

    public String getHighlightedString(boolean isCanonized, int start, int end) {
        return ((isCanonized) ? getCanonizedString() : getString()) + "\n"
            + highlightLine(isCanonized, start, end);
    }

    public String getHighlightedString(int start, int middle, int end) {
        return getHighlightedString(true, start, middle, end);
    }

    public String getHighlightedString(boolean isCanonized, int start,
        int middle, int end) {
        return ((isCanonized) ? getCanonizedString() : getString()) + "\n"
            + highlightLine(isCanonized, start, middle, end);
    }

    public String getIndexedHighlightedString(int start, int end) {
        return getIndexedHighlightedString(true, start, end);
    }

    public String getIndexedHighlightedString(boolean isCanonized, int start,
        int end) {
        return getIndexedString(isCanonized) + "\n"
            + highlightLine(isCanonized, start, end);
    }

    public String getIndexedHighlightedCycledString(int start, int end) {
        return getIndexedHighlightedCycledString(true, start, end);
    }

    public String getIndexedHighlightedCycledString(boolean isCanonized,
        int start, int end) {
        return getIndexedCycledString(isCanonized) + "\n"
            + highlightLine(isCanonized, start, end);
    }

    public String getIndexedHighlightedString(int start, int middle, int end) {
        return getIndexedHighlightedString(true, start, middle, end);
    }

    public String getIndexedHighlightedString(boolean isCanonized, int start,
        int middle, int end) {
        return getIndexedString(isCanonized) + "\n"
            + highlightLine(isCanonized, start, middle, end);
    }

    public String getIndexedHighlightedCycledString(int start, int middle,
        int end) {
        return getIndexedHighlightedCycledString(true, start, middle, end);
    }

    public String getIndexedHighlightedCycledString(boolean isCanonized,
        int start, int middle, int end) {
        return getIndexedCycledString(isCanonized) + "\n"
            + highlightLine(isCanonized, start, middle, end);
    }

    public String getIndexedCycledString() {
        return getIndexedCycledString(true);
    }

    /**
     * Stacks the index row, the two cycle rows and then the value line, all laid out with the same
     * column width.
     */
    public String getIndexedCycledString(boolean isCanonized) {
        return indexLine(isCanonized) + "\n" + cycleLine(isCanonized) + "\n"
            + ((isCanonized) ? getCanonizedString() : getString());
    }

    /**
     * Writes the mapped values with no padding, separated by dots. For example, mapped values 2,
     * -1 and 3 give "2.-1.3".
     */
    public String getSimpleMappedString() {
        String perm = "";
        for (int i = 1; i <= size(); i++) {
            int element = permutation.getMappedValueOf(i);
            if (i > 1) {
                perm += ".";
            }
            perm += element;
        }

        return perm;
    }
}
