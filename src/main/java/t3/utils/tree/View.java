package t3.utils.tree;

/** Connection-tree node of a view. */
public class View {
}
