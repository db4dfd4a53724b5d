package t3.utils.tree;

/** Connection-tree node of a collection's history. */
public class CollectionHistory {
}
