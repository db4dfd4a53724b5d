package t3.utils.tree.meta;

/** Connection-tree folder node at collection level. */
public class CollectionLevelMeta {
}
