/*
 * Contract for objects that can be joined, split and tested for emptiness.
 */
package baobab.util;

public interface Joinable<T> {

    public void join(T other);

    public void split(T other);

    public boolean isEmpty();
}
