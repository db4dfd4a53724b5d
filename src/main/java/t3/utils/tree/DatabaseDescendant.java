package t3.utils.tree;

/** Connection-tree node that sits below a database. */
public class DatabaseDescendant {
}
