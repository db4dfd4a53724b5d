package t3.resources.model.refs;

/**
 * The local connection file.
 */
public class LocalResourceRef implements ResourceRef {
}
