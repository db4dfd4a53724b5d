package t3.utils.tree.meta;

/** Connection-tree folder node of a database's GridFS buckets. */
public class GridFSMeta {
}
