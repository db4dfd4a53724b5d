package t3.utils;

/** A supplier whose work may throw anything. */
@FunctionalInterface
public interface ThrowingSupplier<T> {
    /**
     * Declared as Throwable, so checked exceptions and Errors reach the caller unwrapped.
     */
    T get() throws Throwable;
}
