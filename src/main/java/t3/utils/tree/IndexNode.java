package t3.utils.tree;

/** Connection-tree node of an index. */
public class IndexNode {
}
