package baobab.util;

/**
 * The Class BitList.
 */
public class BitList implements Comparable{

    /** The bytes. */
    private byte[] bytes;

    /** The Constant SET_TABLE. */
    private final static int[] SET_TABLE;

    /** The Constant UNSET_TABLE. */
    private final static int[] UNSET_TABLE;

    /** The Constant CARD_TABLE. */
    private final static int[] CARD_TABLE;

    /** The Constant BITS_PER_BYTE. */
    private final static int BITS_PER_BYTE = 8;

    /**
     * Bit n lives in byte n / 8 at bit n % 8 of that byte, lowest bit first; these tables hold the
     * single-bit masks for those in-byte positions.
     */
    static
    {
        SET_TABLE = new int[BITS_PER_BYTE];

        SET_TABLE[0] = 1;
        SET_TABLE[1] = 2;
        SET_TABLE[2] = 4;
        SET_TABLE[3] = 8;
        SET_TABLE[4] = 16;
        SET_TABLE[5] = 32;
        SET_TABLE[6] = 64;
        SET_TABLE[7] = 128;


        // masks that clear a single bit of a byte
        UNSET_TABLE = new int[BITS_PER_BYTE];

        // Each entry is 255 minus the matching SET_TABLE entry, so ANDing a byte with it clears
        // only that bit; the high int bits vanish again when the result is stored back as a byte.
        UNSET_TABLE[0] = 254;
        UNSET_TABLE[1] = 253;
        UNSET_TABLE[2] = 251;
        UNSET_TABLE[3] = 247;
        UNSET_TABLE[4] = 239;
        UNSET_TABLE[5] = 223;
        UNSET_TABLE[6] = 191;
        UNSET_TABLE[7] = 127;


        // number of set bits for each value of the lower 7 bits of a byte
        CARD_TABLE = new int[(int)Math.pow(2,7) + 1];

        // Only entries 0..127 are filled and read, because cardinality strips bit 7 before the
        // lookup.
        CARD_TABLE[0] = 0;          CARD_TABLE[1] = 1;          CARD_TABLE[2] = 1;          CARD_TABLE[3] = 2;
        CARD_TABLE[4] = 1;          CARD_TABLE[5] = 2;          CARD_TABLE[6] = 2;          CARD_TABLE[7] = 3;
        CARD_TABLE[8] = 1;          CARD_TABLE[9] = 2;          CARD_TABLE[10] = 2;         CARD_TABLE[11] = 3;
        CARD_TABLE[12] = 2;         CARD_TABLE[13] = 3;         CARD_TABLE[14] = 3;         CARD_TABLE[15] = 4;

        CARD_TABLE[16] = 1;         CARD_TABLE[17] = 2;         CARD_TABLE[18] = 2;         CARD_TABLE[19] = 3;
        CARD_TABLE[20] = 2;         CARD_TABLE[21] = 3;         CARD_TABLE[22] = 3;         CARD_TABLE[23] = 4;
        CARD_TABLE[24] = 2;         CARD_TABLE[25] = 3;         CARD_TABLE[26] = 3;         CARD_TABLE[27] = 4;
        CARD_TABLE[28] = 3;         CARD_TABLE[29] = 4;         CARD_TABLE[30] = 4;         CARD_TABLE[31] = 5;

        CARD_TABLE[32] = 1;         CARD_TABLE[33] = 2;         CARD_TABLE[34] = 2;         CARD_TABLE[35] = 3;
        CARD_TABLE[36] = 2;         CARD_TABLE[37] = 3;         CARD_TABLE[38] = 3;         CARD_TABLE[39] = 4;
        CARD_TABLE[40] = 2;         CARD_TABLE[41] = 3;         CARD_TABLE[42] = 3;         CARD_TABLE[43] = 4;
        CARD_TABLE[44] = 3;         CARD_TABLE[45] = 4;         CARD_TABLE[46] = 4;         CARD_TABLE[47] = 5;

        CARD_TABLE[48] = 2;         CARD_TABLE[49] = 3;         CARD_TABLE[50] = 3;         CARD_TABLE[51] = 4;
        CARD_TABLE[52] = 3;         CARD_TABLE[53] = 4;         CARD_TABLE[54] = 4;         CARD_TABLE[55] = 5;
        CARD_TABLE[56] = 3;         CARD_TABLE[57] = 4;         CARD_TABLE[58] = 4;         CARD_TABLE[59] = 5;
        CARD_TABLE[60] = 4;         CARD_TABLE[61] = 5;         CARD_TABLE[62] = 5;         CARD_TABLE[63] = 6;

        CARD_TABLE[64] = 1;         CARD_TABLE[65] = 2;         CARD_TABLE[66] = 2;         CARD_TABLE[67] = 3;
        CARD_TABLE[68] = 2;         CARD_TABLE[69] = 3;         CARD_TABLE[70] = 3;         CARD_TABLE[71] = 4;
        CARD_TABLE[72] = 2;         CARD_TABLE[73] = 3;         CARD_TABLE[74] = 3;         CARD_TABLE[75] = 4;
        CARD_TABLE[76] = 3;         CARD_TABLE[77] = 4;         CARD_TABLE[78] = 4;         CARD_TABLE[79] = 5;

        CARD_TABLE[80] = 2;         CARD_TABLE[81] = 3;         CARD_TABLE[82] = 3;         CARD_TABLE[83] = 4;
        CARD_TABLE[84] = 3;         CARD_TABLE[85] = 4;         CARD_TABLE[86] = 4;         CARD_TABLE[87] = 5;
        CARD_TABLE[88] = 3;         CARD_TABLE[89] = 4;         CARD_TABLE[90] = 4;         CARD_TABLE[91] = 5;
        CARD_TABLE[92] = 4;         CARD_TABLE[93] = 5;         CARD_TABLE[94] = 5;         CARD_TABLE[95] = 6;

        CARD_TABLE[96] = 2;         CARD_TABLE[97] = 3;         CARD_TABLE[98] = 3;         CARD_TABLE[99] = 4;
        CARD_TABLE[100] = 3;        CARD_TABLE[101] = 4;        CARD_TABLE[102] = 4;        CARD_TABLE[103] = 5;
        CARD_TABLE[104] = 3;        CARD_TABLE[105] = 4;        CARD_TABLE[106] = 4;        CARD_TABLE[107] = 5;
        CARD_TABLE[108] = 4;        CARD_TABLE[109] = 5;        CARD_TABLE[110] = 5;        CARD_TABLE[111] = 6;

        CARD_TABLE[112] = 3;        CARD_TABLE[113] = 4;        CARD_TABLE[114] = 4;        CARD_TABLE[115] = 5;
        CARD_TABLE[116] = 4;        CARD_TABLE[117] = 5;        CARD_TABLE[118] = 5;        CARD_TABLE[119] = 6;
        CARD_TABLE[120] = 4;        CARD_TABLE[121] = 5;        CARD_TABLE[122] = 5;        CARD_TABLE[123] = 6;
        CARD_TABLE[124] = 5;        CARD_TABLE[125] = 6;        CARD_TABLE[126] = 6;        CARD_TABLE[127] = 7;
    }

    /**
     * Instantiates a new bit list.
     *
     * @param input the input
     */
    public BitList(byte[] input)
    {
        // DEEP COPY INIZIALIZED IN CONSTRUCTOR NOT TO PRODUCE SIDE EFFECTS ASSIGNING
        // SAME VALUES TO DIFFERENT BYTE SET
        byte[] tInput = new byte[input.length];
        for(int i=0; i<tInput.length; i++)
            tInput[i] = input[i];

        bytes = tInput;
    }

    /**
     * Instantiates a new bit list.
     *
     * @param input the input
     * @param offset the offset
     * @param length the length
     */
    public BitList(byte[] input, int offset, int length)
    {
        // Copies input[offset] through input[offset + length - 1]; that range must lie inside
        // input.
        byte[] tInput = new byte[length];
        for(int i=0; i<tInput.length; i++)
            tInput[i] = input[offset + i];

        bytes = tInput;
    }

    /**
     * Instantiates a new bit list.
     *
     * @param size the size of the list in 1/BITS_PER_BYTE
     */
    public BitList(int size)
    {
        this(size, false);
    }

    /**
     * Instantiates a new bit list.
     *
     * @param size the size of the list in 1/BITS_PER_BYTE or bytes
     * @param inBytes the in bytes
     */
    public BitList(int size, boolean inBytes)
    {
        // size counts bits unless inBytes is set; bits round up to whole bytes, e.g. 9 bits take 2
        // bytes.
        int byteSize = size;
        if(!inBytes)
            byteSize = (int)Math.ceil((double)size / (double)BITS_PER_BYTE);

        bytes = new byte[byteSize];
    }


    /**
     * Int value.
     *
     * @return the int
     */
    public int intValue()
    {
        // Byte i supplies bits i*8 to i*8+7 of the result, so byte 0 is the least significant.
        // Example: bytes {1, 2} give 1 | (2 << 8) = 513.
        int lastInd = bytes.length -1;
        int value = 0;
        for(int i=lastInd; i>= 0; i--)
        {
            int shift = (i * BITS_PER_BYTE);
            // Masking with 0xFF stops a negative byte from sign-extending and setting every higher
            // bit of the result.
            int b = ( (bytes[i] & 0xFF) << shift);
            value |= b;
        }

        return value;
    }


    /**
     * Intersects.
     *
     * @param list the list
     * @return true, if successful
     */
    public boolean intersects(BitList list)
    {
        byte[] b1 = bytes;
        byte[] b2 = list.getBytes();
        boolean intersects = false;

        // Only the common byte prefix is compared, so set bits beyond the shorter array never
        // count; the loop stops at the first shared bit.
        for(int i=0; i<b1.length && i<b2.length && !intersects; i++)
            intersects = (b1[i] & b2[i]) != 0;

        return intersects;
    }


    /**
     * Or.
     *
     * @param list the list
     */
    public void or(BitList list)
    {
        byte[] b1 = bytes;
        byte[] b2 = list.getBytes();

        // Combines in place over the common prefix only; bytes of this list past the end of the
        // other are left unchanged.
        for(int i=0; i<b1.length && i<b2.length; i++)
            b1[i] |=  b2[i];
    }


    /**
     * And.
     *
     * @param list the list
     */
    public void and(BitList list)
    {
        byte[] b1 = bytes;
        byte[] b2 = list.getBytes();

        // As in or, bytes past the shorter array are not touched, so this list keeps any bits
        // stored there.
        for(int i=0; i<b1.length && i<b2.length; i++)
            b1[i] &=  b2[i];
    }


    /**
     * Cardinality.
     *
     * @return the int
     */
    public int cardinality()
    {
        int card = 0;
        for(int i=0; i<bytes.length; i++)
        {
            int b = bytes[i];
            // The byte widens with sign extension, so a set bit 7 makes b negative; that bit is
            // counted here and masked off so the lookup index stays within 0..127. Example: byte
            // 0xFF is -1, masked to 127, giving 7 + 1 = 8.
            if(b < 0)
            {
                b &= ((byte)  127);
                card++;
            }

            card += CARD_TABLE[b];
        }

        return card;
    }


    /**
     * Length.
     *
     * @return the int
     */
    public int length()
    {
        // Returns the highest set position plus one, or 0 when no bit is set; the scan stops at
        // the last non-zero byte. Example: bytes {0, 5} give 8 + 3 = 11.
        int lastInd = bytes.length -1;
        int len = 0;
        for(int i=lastInd; i>=0 && len == 0; i--)
        {
            int b = bytes[i];
            if(b != 0)
            {
                len = i * BITS_PER_BYTE;

                // A negative byte has bit 7 set, so it adds all 8; otherwise the thresholds find
                // the highest set bit among the lower 7.
                if(b < 0)
                    len += BITS_PER_BYTE;
                else if(b == 1)
                    len += 1;
                else if(b <= 3)
                    len += 2;
                else if(b <= 7)
                    len += 3;
                else if(b <= 15)
                    len += 4;
                else if(b <= 31)
                    len += 5;
                else if(b <= 63)
                    len += 6;
                else
                    len += 7;
            }
        }

        return len;
    }


    /**
     * Sets the position to 1 (true).
     *
     * @param pos the pos
     */
    public void set(int pos)
    {
        // Positions outside 0..size()-1 fail on an array index.
        int ind = pos / BITS_PER_BYTE;
        int bytePos =  pos - ind * BITS_PER_BYTE;
        bytes[ind] |= SET_TABLE[bytePos];

    }


    /**
     * Unset.
     *
     * @param pos the pos
     */
    public void unset(int pos)
    {
        int ind = pos / BITS_PER_BYTE;
        int bytePos =  pos - ind * BITS_PER_BYTE;
        bytes[ind] &= UNSET_TABLE[bytePos];
    }


    /**
     * Gets the value in pos.
     *
     * @param pos the pos
     * @return the bool
     */
    public boolean get(int pos)
    {
        int ind = pos / BITS_PER_BYTE;
        int bytePos =  pos - ind * BITS_PER_BYTE;
        int b = bytes[ind] & SET_TABLE[bytePos];

        if(b != 0)
            return true;

        return false;
    }


    /**
     * Gets the.
     *
     * @param start the start
     * @param end the end
     * @return the bit list
     */
    public BitList get(int start, int end)
    {
        return get(start, end, false);
    }


    /**
     * Gets the bits from start (inclusive) to end (exclusive) as a new list.
     *
     * @param start the start
     * @param end the end
     * @param adjust1 if true, the sub list starts at position 1 instead of 0
     *
     * @return the bit list
     */
    public BitList get(int start, int end, boolean adjust1)
    {
        // Bit i is copied to position i - start + increment. Example: get(3, 6, true) copies bits
        // 3, 4 and 5 to 1, 2 and 3 of a 4-bit, one-byte list.
        int increment = adjust1? 1 : 0;

        BitList subList = new BitList(end-start + increment);

        int j = 0 + increment;
        for(int i=start; i<end; i++)
        {
            if(this.get (i))
                subList.set (j);

            j++;
        }

        return subList;
    }


    /**
     * Size.
     *
     * @return the size expressed in 1/BITS_PER_BYTE
     */
    public int size()
    {
        // Capacity, always a multiple of 8; length() gives the highest set position instead.
        return bytes.length * BITS_PER_BYTE;
    }


    /**
     * Gets the bytes.
     *
     * @return the bytes
     */
    public byte[] getBytes()
    {
        // Returns the backing array itself, so writes to it change this list; clone and the array
        // constructor copy instead.
        return bytes;
    }

    /**
     * Copies the bytes into dest starting at start.
     *
     * @param dest the dest
     * @param start the start
     *
     * @return the number of bytes copied
     */
    public int getBytes(byte[] dest, int start)
    {
        // dest needs at least start + bytes.length slots.
        for(int i=0; i<bytes.length; i++)
            dest[start+i] = bytes[i];

        return bytes.length;
    }


    /**
     * Clone.
     *
     * @return the object
     */
    public Object clone()
    {
        return new BitList(getBytes());
    }


    /**
     * Equals.
     *
     * @param obj the obj
     * @return true, if successful
     */
    public boolean equals(Object obj)
    {
        // obj must be a BitList, since compareTo casts it.
        if(compareTo(obj) == 0)
            return true;
        else
            return false;
    }

    /**
     * Compare to.
     *
     * @param obj the obj
     * @return the int
     */
    public int compareTo(Object obj)
    {
        BitList list = (BitList)obj;
        byte[] b1 = bytes;
        byte[] b2 = list.getBytes();

        // Arrays of different length never compare equal, even when they hold the same set bits.
        // Otherwise the first differing byte decides, compared as signed values, so a byte with
        // bit 7 set sorts below one without it.
        int result = b1.length - b2.length;
        for(int i=0; i<b1.length && (result == 0); i++)
            result = b1[i] - b2[i];

        return result;
    }

    /**
     * Compare two bitlists by their set positions.
     *
     * @param l1 the l1
     * @param l2 the l2
     *
     * @return the int
     */
    public static int compareBitLists(BitList l1, BitList l2)
    {
        // Orders lists by their ascending set positions, like words: the first position set in
        // only one list makes that list the smaller one, and a list whose positions are a prefix
        // of the other's comes first. Example: {0,2} is greater than {0,1}, and {0} is smaller
        // than {0,1}.
        int comp=0;
        int eq = 0;

        // The loop ends once every set bit of either list has been matched; bits left over in the
        // other list are settled after it.
        for(int i=0; i<l1.length() && i<l2.length() && eq < l1.cardinality() && eq < l2.cardinality() && comp == 0; i++)
        {
            if(l1.get(i) && l2.get(i))
                eq++;
            else if(l1.get(i) && !l2.get(i))
                comp = -1;
            else if(!l1.get(i) && l2.get(i))
                comp = 1;
        }

        if(comp == 0)
        {
            if(eq < l1.cardinality())
                comp = 1;
            else if(eq < l2.cardinality())
                comp = -1;
        }

        return comp;
    }

    /**
     * To string.
     *
     * @return the string
     */
    public String toString()
    {
        String result = "";

        // Set positions come out ascending and comma separated, e.g. "0,3,9"; a list with no set
        // bit gives "".
        for(int i=0; i<size(); i++)
            if(get(i))
            {
                if(!result.equals(""))
                    result += ",";

                result += i;
            }

        return result;
    }


    /**
     * Checks if two lists overlap themselves.
     *
     * @param list the list
     * @return true, if successful
     */
    public boolean overlaps(BitList list)
    {
        // Sharing a bit is not enough: if the union equals either list, one contains the other and
        // they do not overlap. Example: {1,2} and {2,3} overlap, {1,2} and {2} do not. The union
        // keeps this list's byte length and equals compares lengths, so containment is only seen
        // between lists of equal size.
        boolean overlaps = intersects(list);

        if(overlaps)
        {
            BitList or = (BitList)clone();
            or.or(list);
            if(or.equals(this) || or.equals(list))
                overlaps = false;
        }

        return overlaps;
    }
}
