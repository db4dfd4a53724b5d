package t3.utils.tree;

/** Connection-tree node of a document. */
public class D {
}
