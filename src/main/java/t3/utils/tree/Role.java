package t3.utils.tree;

/** Connection-tree node of a role. */
public class Role {
}
