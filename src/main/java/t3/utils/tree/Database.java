package t3.utils.tree;

/** Connection-tree node of a database. */
public class Database {
}
