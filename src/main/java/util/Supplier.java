/*
 * Interface that gives a value on demand, with a nested interface requiring toString.
 */
package util;

public interface Supplier {

    Object get();


    abstract interface Describable {

        public abstract String toString();
    }
}
