package t3.utils;

/** Takes three values. */
@FunctionalInterface
public interface TriConsumer<A, B, C> {
    /**
     * Like BiConsumer with a third argument; nothing is returned.
     */
    void accept(A a, B b, C c);
}
