package t3.utils.tree;

/** Connection-tree node of a collection. */
public class Collection {
}
