package t3.utils.tree;

/** Connection-tree node of a system collection. */
public class SystemCollection {
}
