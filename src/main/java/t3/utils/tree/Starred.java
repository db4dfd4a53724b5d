package t3.utils.tree;

/** Connection-tree node of a starred item. */
public class Starred {
}
