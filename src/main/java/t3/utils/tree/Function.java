package t3.utils.tree;

/** Connection-tree node of a stored function. */
public class Function {
}
