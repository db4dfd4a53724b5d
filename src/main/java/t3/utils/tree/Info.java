package t3.utils.tree;

/** Connection-tree node of server or database information. */
public class Info {
}
