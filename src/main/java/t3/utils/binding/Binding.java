package t3.utils.binding;

/**
 * A binding between a document node and whatever shows or edits it; the node only holds it.
 */
public interface Binding {
}
