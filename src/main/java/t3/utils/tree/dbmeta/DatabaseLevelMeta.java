package t3.utils.tree.dbmeta;

/** Connection-tree folder node at database level. */
public class DatabaseLevelMeta {
}
