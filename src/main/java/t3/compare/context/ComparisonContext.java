package t3.compare.context;

/** The two sides of a comparison. */
public interface ComparisonContext {
    /**
     * Typed as Object, so callers cast to the kind of source they compare.
     */
    Object getLeftSource();

    Object getRightSource();
}
