package t3.utils.tree.meta;

/** Connection-tree folder node of a database's collections. */
public class CollectionsMeta {
}
