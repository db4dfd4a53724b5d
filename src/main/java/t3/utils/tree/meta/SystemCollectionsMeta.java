package t3.utils.tree.meta;

/** Connection-tree folder node of a database's system collections. */
public class SystemCollectionsMeta {
}
