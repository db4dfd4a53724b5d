package t3.utils.tree.meta;

/** Connection-tree folder node of a database's users. */
public class UsersMeta {
}
