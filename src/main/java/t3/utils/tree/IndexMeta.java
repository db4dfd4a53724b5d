package t3.utils.tree;

/** Connection-tree node grouping a collection's indexes. */
public class IndexMeta {
}
