package t3.resources.model.refs;

/**
 * Where a part of the connection tree comes from.
 */
public interface ResourceRef {
}
