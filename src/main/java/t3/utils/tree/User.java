package t3.utils.tree;

/** Connection-tree node of a user. */
public class User {
}
