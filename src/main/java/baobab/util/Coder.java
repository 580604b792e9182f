package baobab.util;

import java.util.Vector;

/**
 * Codes a vector of values into byte arrays and back.
 *
 * @param <T> the type of the coded values
 */
public interface Coder<T> {

    /**
     * Code.
     *
     * @param data the data
     * @return the byte[][]
     */
    public byte[][] code(Vector<T> data);

    /**
     * Decode.
     *
     * @param coded the coded
     * @param size the size
     * @return the vector
     */
    public Vector<T> decode(byte[][] coded, int size);

}
