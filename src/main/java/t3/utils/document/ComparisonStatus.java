package t3.utils.document;

/** How the two sides of a compared item relate. */
public enum ComparisonStatus {
    DIFFERING
}
