/*
 * Encodes and renders the sets of byte values that make up a trace, and builds layered rules out
 * of BitList elements. A rule is an array of levels, and each level is an array of elements kept
 * sorted by BitList.compareBitLists. addElement(rule, ...) uses areCompatibles, the ordered set
 * insert and addSet to place an element one level above the highest level it overlaps. The set and
 * rule builders return new outer arrays and leave the arrays passed in unchanged, while the
 * byte[][] and byte[][][] condense and expand methods rewrite their argument in place. Sets and
 * rules compare lexicographically, and rules print level 0 first with their height appended.
 */
package baobab.trace;

import baobab.util.BitList;
import baobab.util.ByteSetUtil;

import java.util.Vector;

public class TraceUtil {

    /**
     * Runs of three or more consecutive values are written as first, 0, last, and shorter runs are
     * copied as they are; for example 1,2,3,4,7 becomes 1,0,4,7 and 1,2,5 stays 1,2,5. A negative
     * prev or prevPrev means no value is pending, and 0 is used as the range marker.
     */
    public static byte[] condenseMoved(byte[] element) {
        Vector<Byte> compactVect = new Vector<Byte>();
        // prev is the last value seen, and prevPrev is the start of a possible run, held back
        // until a third consecutive value confirms it; -1 means none.
        byte prev = -1, prevPrev = -1;
        // compactStart is true inside a run whose start and marker are already written, so further
        // consecutive values are skipped until the run ends.
        boolean compactStart = false;
        for (int i = 0; i < element.length; i++) {
            byte current = element[i];
            if (prev >= 0) {
                if (current != prev + 1) {
                    //prev+1 couldn't be condensed with prev
                    //output compaction condition if
                    //prev didn't form a compaction range
                    if (prevPrev >= 0) {
                        compactVect.add(new Byte(prevPrev));
                        prevPrev = -1;
                    }
                    //output prev
                    compactVect.add(new Byte(prev));
                    compactStart = false;
                } else if (prevPrev >= 0) {
                    //the prevPrev,prev,current has conditioned
                    //as a range from prevPrev to current
                    //output prevPrev, and 0 to indicate a compact range
                    compactVect.add(new Byte(prevPrev));
                    prevPrev = -1;
                    compactVect.add(new Byte((byte) 0));
                    compactStart = true;
                } else if (!compactStart) {
                    // Second value of a possible run: hold prev back instead of writing it.
                    prevPrev = prev;
                }
            }
            prev = current;
        }
        // Flush what is pending: a held-back start with no third value is written as a plain
        // value, and the last value closes the output either on its own or as a run's end.
        if (prevPrev >= 0) {
            compactVect.add(new Byte(prevPrev));
        }
        compactVect.add(new Byte(prev));
        byte[] compact = new byte[compactVect.size()];
        for (int i = 0; i < compactVect.size(); i++) {
            compact[i] = compactVect.get(i).byteValue();
        }
        return compact;
    }

    /**
     * Reverses condenseMoved: a 0 between two values expands to every value from the first up to
     * the second, so 1,0,4,7 gives 1,2,3,4,7. A prev of 0 means nothing is pending, so each value
     * is held back one step until the next value shows whether a marker follows it.
     */
    public static byte[] expandMoved(byte[] condensed) {
        Vector<Byte> uncompactVect = new Vector<Byte>();
        byte prev = 0;
        for (int i = 0; i < condensed.length; i++) {
            byte current = condensed[i];
            if (prev != 0) {
                if (current == 0) {
                    // Skip the marker and read the run's end; the loop writes from the start up to
                    // the end minus one, and the end itself is written later as prev.
                    i++;
                    current = condensed[i];
                    //prev => current
                    for (int j = prev; j < current; j++) {
                        uncompactVect.add(new Byte((byte) j));
                    }
                } else {
                    uncompactVect.add(new Byte(prev));
                }
            }
            prev = current;
        }
        // Write the final pending value, unless the input was empty.
        if (prev != 0) {
            uncompactVect.add(new Byte(prev));
        }
        byte[] uncompact = new byte[uncompactVect.size()];
        for (int i = 0; i < uncompactVect.size(); i++) {
            uncompact[i] = uncompactVect.get(i).byteValue();
        }
        return uncompact;
    }

    /**
     * Joins the values from ByteSetUtil.condense with dots and prints each 0 as -.
     */
    public static String toString(int[] element) {
        String result = "";
        int[] condensed = ByteSetUtil.condense(element);
        for (int i = 0; i < condensed.length; i++) {
            // result is still the initial literal until the first append, so a dot goes only
            // between items.
            if (result != "") {
                result += ".";
            }
            if (condensed[i] == 0) {
                result += "-";
            } else {
                result += condensed[i];
            }
        }
        return result;
    }

    public static String toString(String[] element) {
        String result = "";
        for (int i = 0; i < element.length; i++) {
            if (result != "") {
                result += ".";
            }
            result += element[i];
        }
        return result;
    }

    /**
     * Replaces each element with its ByteSetUtil.condense form in place and returns the same
     * array.
     */
    public static byte[][] condense(byte[][] set) {
        for (int i = 0; i < set.length; i++) {
            set[i] = ByteSetUtil.condense(set[i]);
        }
        return set;
    }

    public static byte[][] expand(byte[][] set) {
        for (int i = 0; i < set.length; i++) {
            set[i] = ByteSetUtil.expand(set[i]);
        }
        return set;
    }

    public static String toString(int[][] set) {
        String result = "";
        for (int i = 0; i < set.length; i++) {
            int[] element = set[i];
            result += "{" + toString(element) + "}";
        }
        return result;
    }

    public static byte[][][] condense(byte[][][] rule) {
        for (int i = 0; i < rule.length; i++) {
            rule[i] = condense(rule[i]);
        }
        return rule;
    }

    public static byte[][][] expand(byte[][][] rule) {
        for (int i = 0; i < rule.length; i++) {
            rule[i] = expand(rule[i]);
        }
        return rule;
    }

    /**
     * Levels are joined with " < " starting from index 0, and the height is the number of levels.
     */
    public static String toString(int[][][] rule) {
        String result = "";
        for (int i = 0; i < rule.length; i++) {
            int[][] set = rule[i];
            if (result != "") {
                result += " < ";
            }
            result += toString(set);
        }
        int height = rule.length;
        result += " : h=" + height;
        return result;
    }

    public static boolean elementsOverlap(BitList element1,
            BitList element2) {
        return element1.overlaps(element2);
    }

    public static boolean elementsAreEqual(BitList element1,
            BitList element2) {
        return element1.equals(element2);
    }

    /**
     * Each value becomes a set bit at that index; the list is given nbits + 1 bits so that index
     * nbits fits.
     */
    public static BitList newBitElement(byte[] elementValues, int nbits) {
        BitList element = new BitList(nbits + 1);
        for (int i = 0; i < elementValues.length; i++) {
            element.set(elementValues[i]);
        }
        return element;
    }

    public static String toString(BitList element) {
        return toString(ByteSetUtil.bitListToInts(element));
    }

    public static BitList[] newSet(BitList element) {
        BitList[] set = new BitList[1];
        set[0] = element;
        return set;
    }

    /**
     * Elements are compatible if they have no intersections
     * with the elements of the set already contained.
     *
     * @return True if element overlaps none of the elements
     *         of the set. False otherwise.
     */
    static boolean areCompatibles(BitList[] set, BitList element) {
        // Stops at the first overlapping element; an empty set is compatible with any element.
        boolean intersects = false;
        for (int i = 0; i < set.length && !intersects; i++) {
            BitList current = set[i];
            intersects = elementsOverlap(current, element);
        }
        return !intersects;
    }

    /**
     * Adds an element to the set.
     * Elements are inserted in order.
     */
    static BitList[] addElement(BitList[] set, BitList element) {
        // Copies into an array one longer, inserting element before the first member it sorts
        // below; for example, A,C with B between them gives A,B,C.
        BitList[] newSet = new BitList[set.length + 1];
        int j = 0;
        for (int i = 0; i < set.length; i++) {
            // i equals j only until element has been placed; after that, j runs one ahead of i.
            if (i == j) {
                // An element equal to a member goes after it, because only a strictly lower
                // comparison inserts it.
                if (BitList.compareBitLists(element, set[i]) < 0) {
                    newSet[j] = element;
                    j++;
                }
            }
            newSet[j] = set[i];
            j++;
        }
        // element was not placed inside the loop, so it sorts last and fills the final slot; this
        // also covers an empty set.
        if (j < newSet.length) {
            newSet[j] = element;
        }
        return newSet;
    }

    public static boolean equals(BitList[] set1, BitList[] set2) {
        if (set1.length == set2.length) {
            int comparison = compares(set1, set2);
            if (comparison == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares element by element with compareBitLists; when one set is a prefix of the other, the
     * shorter set sorts first, and equal lengths with equal elements give 0.
     */
    public static int compares(BitList[] set1, BitList[] set2) {
        int i = 0;
        int result = 0;
        while (i < set1.length && i < set2.length && result == 0) {
            BitList element1 = set1[i];
            BitList element2 = set2[i];
            result = BitList.compareBitLists(element1, element2);
            i++;
        }
        if (result == 0) {
            if (i < set1.length) {
                result = 1;
            } else if (i < set2.length) {
                result = -1;
            }
        }
        return result;
    }

    /**
     * String representation of a set.
     * Example:
     * {3.2.-.7.6}{4.1.-.6.7}
     *
     * @param set Input set
     * @return the string representation of the set
     */
    public static String toString(BitList[] set) {
        String result = "";
        for (int i = 0; i < set.length; i++) {
            BitList element = set[i];
            result += "{" + toString(element) + "}";
        }
        return result;
    }

    public static BitList[][] newRule(BitList[] set) {
        BitList[][] rule = new BitList[1][];
        rule[0] = set;
        return rule;
    }

    /**
     * Adds a new set to the rule, appended after the last level.
     */
    public static BitList[][] addSet(BitList[][] rule, BitList[] set) {
        BitList[][] newRule = new BitList[rule.length + 1][];
        int i = 0;
        for (i = 0; i < rule.length; i++) {
            newRule[i] = rule[i];
        }
        newRule[i] = set;
        return newRule;
    }

    /**
     * Elements are added by level, level by level.
     */
    public static BitList[][] addElement(BitList[][] rule, BitList element) {
        // Scans levels from the top (last index) down, and the first level holding an overlapping
        // element puts the new element one level above it. With levels 0 and 1, an element that
        // overlaps level 0 but not level 1 joins level 1, and an element that overlaps level 1
        // starts level 2.
        boolean isCompatible = true;
        for (int i = rule.length - 1; i >= 0 && isCompatible; i--) {
            BitList[] set = rule[i];
            isCompatible = areCompatibles(set, element);
            if (!isCompatible) {
                // Step to the level above the conflict; the loop then ends because isCompatible is
                // false.
                i = i + 1;
                if (i < rule.length) {
                    // Copy the outer array before replacing a level, so the caller's rule is not
                    // changed.
                    rule = clone(rule);
                    rule[i] = addElement(rule[i], element);
                } else {
                    rule = addSet(rule, newSet(element));
                }
            }
        }
        // No level overlaps, so the element joins the bottom level, which requires the rule to
        // have at least one level.
        if (isCompatible) {
            rule = clone(rule);
            rule[0] = addElement(rule[0], element);
        }
        return rule;
    }

    public static int height(BitList[][] rule) {
        return rule.length;
    }

    public static boolean equals(BitList[][] rule1, BitList[][] rule2) {
        if (rule1.length == rule2.length) {
            int comparison = compares(rule1, rule2);
            if (comparison == 0) {
                return true;
            }
        }
        return false;
    }

    public static int compares(BitList[][] rule1, BitList[][] rule2) {
        // Taller rules sort after shorter ones, and only equal heights go on to a level-by-level
        // comparison with compares(BitList[], BitList[]).
        int result = rule1.length - rule2.length;
        for (int i = 0; i < rule1.length && result == 0; i++) {
            BitList[] set1 = rule1[i];
            BitList[] set2 = rule2[i];
            result = compares(set1, set2);
        }
        return result;
    }

    /**
     * Shallow copy: the new outer array shares the level arrays, which is enough because callers
     * replace a level rather than write into it.
     */
    public static BitList[][] clone(BitList[][] rule) {
        BitList[][] ruleClone = new BitList[rule.length][];
        for (int i = 0; i < rule.length; i++) {
            BitList[] set = rule[i];
            ruleClone[i] = set;
        }
        return ruleClone;
    }

    /**
     * String representation of a rule.
     * It starts with the set at index 0.
     * Example:
     * {2.5.1.7.4}{2.4.3.6.5} < {0.2}{0.1}{0.4} : h=2
     *
     * @param rule The input rule
     * @return String representation of the rule
     */
    public static String toString(BitList[][] rule) {
        String result = "";
        for (int i = 0; i < rule.length; i++) {
            BitList[] set = rule[i];
            if (result != "") {
                result += " < ";
            }
            result += toString(set);
        }
        int height = rule.length;
        result += " : h=" + height;
        return result;
    }
}
