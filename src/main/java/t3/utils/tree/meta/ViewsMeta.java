package t3.utils.tree.meta;

/** Connection-tree folder node of a database's views. */
public class ViewsMeta {
}
