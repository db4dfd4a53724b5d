package t3.utils.tree.meta;

/** Connection-tree folder node of a database's stored functions. */
public class FunctionsMeta {
}
