package t3.utils.tree;

/** Connection-tree node of a connection. */
public class Connection {
}
