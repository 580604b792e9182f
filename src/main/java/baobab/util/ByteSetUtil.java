/*
 * Converts a BitList to and from arrays of its set positions, sorts and de-duplicates such arrays,
 * and packs runs of consecutive values into a shorter form. The BitList conversions read positions
 * through cardinality, length and get, and write them through set. condense turns each run of
 * three or more consecutive values into start, 0, end. expand reverses the byte form of condense.
 * All methods are static and build new arrays, leaving their inputs unchanged.
 */
package baobab.util;

import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

/**
 * The Class ByteSetUtil.
 */
public class ByteSetUtil {

    /**
     * Bit list to bytes.
     *
     * @param element the element
     * @return the byte[]
     */
    public static byte[] bitListToBytes(BitList element)
    {
        // cardinality gives the exact number of set bits, so the array is filled completely by the
        // loop below.
        byte[] v = new byte[element.cardinality()];
        int ind = 0;
        // length is the highest set position plus one, so no set bit is missed. For example, with
        // bits 0 and 3 set, length is 4 and the result is {0, 3}.
        for(int i=0; i<element.length(); i++)
        {
            if(element.get(i))
            {
                v[ind] = (byte) i;
                ind++;
            }
        }

        return v;
    }


    /**
     * Bit list to ints.
     *
     * @param element the element
     * @return the int[]
     */
    public static int[] bitListToInts(BitList element)
    {
        int[] v = new int[element.cardinality()];
        int ind = 0;
        for(int i=0; i<element.length(); i++)
        {
            if(element.get(i))
            {
                v[ind] = i;
                ind++;
            }
        }

        return v;
    }

    /**
     * Bytes to bit list.
     *
     * @param elementValues the element values
     * @param nbits the nbits
     * @return the bit list
     */
    public static BitList bytesToBitList(byte[] elementValues, int nbits)
    {
        // BitList(int) rounds up to whole bytes, so nbits + 1 bits hold positions 0 to nbits. For
        // example, nbits 8 gives 9 bits, which is 2 bytes.
        BitList element = new BitList(nbits + 1);
        for(int i=0; i<elementValues.length; i++)
            element.set(elementValues[i]);

        return element;
    }


    /**
     * Ints to bit list.
     *
     * @param elementValues the element values
     * @param nbits the nbits
     * @return the bit list
     */
    public static BitList intsToBitList(int[] elementValues, int nbits)
    {
        BitList element = new BitList(nbits + 1);
        for(int i=0; i<elementValues.length; i++)
            element.set(elementValues[i]);

        return element;
    }

    /**
     * Sort bytes.
     *
     * @param set the set
     * @return the byte[]
     */
    public static byte[] sortBytes(byte[] set)
    {
        // A TreeSet both orders the values ascending and drops duplicates, so the result can be
        // shorter than the input. For example, {3, 1, 3} becomes {1, 3}.
        TreeSet<Byte> sorted = new TreeSet<Byte>();

        for(int i=0; i<set.length; i++)
            sorted.add(new Byte(set[i]));

        byte[] sortedSet = new byte[sorted.size()];
        int i=0;
        for(Iterator<Byte> it = sorted.iterator(); it.hasNext(); i++)
            sortedSet[i] = it.next().byteValue();

        return sortedSet;
    }


    /**
     * Sort integers.
     *
     * @param set the set
     * @return the int[]
     */
    public static int[] sortIntegers(int[] set)
    {
        TreeSet<Integer> sorted = new TreeSet<Integer>();

        for(int i=0; i<set.length; i++)
            sorted.add(new Integer(set[i]));

        int[] sortedSet = new int[sorted.size()];
        int i=0;
        for(Iterator<Integer> it = sorted.iterator(); it.hasNext(); i++)
            sortedSet[i] = it.next().intValue();

        return sortedSet;
    }


    /**
     * Condense.
     *
     * @param element the element
     * @return the byte[]
     */
    public static byte[] condense(byte[] element)
    {
        Vector<Byte> compactVect = new Vector<Byte>();
        // A value of -1 means there is no earlier element yet, so the first iteration only records
        // current. prevPrev holds the start of a possible run until a third consecutive value
        // confirms the run.
        byte prev = -1;
        byte prevPrev = -1;
        boolean compactStart = false;

        for(int i=0; i<element.length; i++)
        {
            byte current =  element[i];

            // Trace for {1, 2, 3, 4, 7}: at 2, prevPrev becomes 1. At 3, it writes 1 and the 0
            // marker and sets compactStart. At 4, nothing is written. At 7, it writes 4. After the
            // loop, 7 is appended, giving {1, 0, 4, 7}.
            if(prev >= 0)
            {
                // A break in the sequence ends any pending pair or run. Two consecutive values
                // such as {5, 6} are written as they are, because the marker only saves space from
                // three values up.
                if(current != prev + 1)
                {
                    if(prevPrev >= 0)
                    {
                        compactVect.add(new Byte(prevPrev));
                        prevPrev = -1;
                    }
                    compactVect.add(new Byte(prev));
                    compactStart = false;
                }
                else if(prevPrev >= 0)
                {
                    compactVect.add(new Byte(prevPrev));
                    prevPrev = -1;
                    compactVect.add(new Byte((byte)0));
                    compactStart = true;
                }
                else if(!compactStart)
                    prevPrev = prev;
            }

            prev = current;
        }

        // A pair still pending at the end, such as {5, 6}, has its first value written here before
        // the last value is appended.
        if(prevPrev >= 0)
            compactVect.add(new Byte(prevPrev));

        // An empty input yields an empty result.
        if(element.length > 0)
            compactVect.add(new Byte(prev));
        byte[] compact = new byte[compactVect.size()];
        for(int i=0; i<compactVect.size(); i++)
            compact[i] = compactVect.get(i).byteValue();

        return compact;
    }


    /**
     * Condense.
     *
     * @param element the element
     * @return the int[]
     */
    public static int[] condense(int[] element)
    {
        // Same algorithm as the byte version, using int values, so the same trace applies.
        Vector<Integer> compactVect = new Vector<Integer>();
        int prev = -1;
        int prevPrev = -1;
        boolean compactStart = false;

        for(int i=0; i<element.length; i++)
        {
            int current =  element[i];

            if(prev >= 0)
            {
                if(current != prev + 1)
                {
                    if(prevPrev >= 0)
                    {
                        compactVect.add(new Integer(prevPrev));
                        prevPrev = -1;
                    }
                    compactVect.add(new Integer(prev));
                    compactStart = false;
                }
                else if(prevPrev >= 0)
                {
                    compactVect.add(new Integer(prevPrev));
                    prevPrev = -1;
                    compactVect.add(new Integer(0));
                    compactStart = true;
                }
                else if(!compactStart)
                    prevPrev = prev;
            }

            prev = current;
        }

        if(prevPrev >= 0)
            compactVect.add(new Integer(prevPrev));

        if(element.length > 0)
            compactVect.add(new Integer(prev));
        int[] compact = new int[compactVect.size()];
        for(int i=0; i<compactVect.size(); i++)
            compact[i] = compactVect.get(i).intValue();

        return compact;
    }


    /**
     * Expand.
     *
     * @param condensed the condensed
     * @return the byte[]
     */
    public static byte[] expand(byte[] condensed)
    {
        Vector<Byte> uncompactVect = new Vector<Byte>();
        // A prev of 0 means there is nothing to emit yet. Zero is read only as a run marker, so
        // expand writes out nonzero values only.
        byte prev = 0;

        for(int i=0; i<condensed.length; i++)
        {
            byte current =  condensed[i];

            // Each value is emitted one step late, so that a following 0 can turn it into the
            // start of a run.
            if(prev != 0)
            {
                if(current == 0)
                {
                    // The value after a 0 marker is the end of the run. The loop emits start up to
                    // end minus one, and end itself becomes prev and is emitted later. For
                    // example, {1, 0, 4, 7} expands to {1, 2, 3, 4, 7}.
                    i++;
                    current =  condensed[i];
                    for(int j=prev; j<current; j++)
                        uncompactVect.add(new Byte((byte)j));
                }
                else
                    uncompactVect.add(new Byte(prev));
            }

            prev = current;
        }

        // Writes the final value, which the delayed emission has not yet output.
        if(prev != 0)
            uncompactVect.add(new Byte(prev));

        byte[] uncompact = new byte[uncompactVect.size()];
        for(int i=0; i<uncompactVect.size(); i++)
            uncompact[i] = uncompactVect.get(i).byteValue();

        return uncompact;
    }
}
