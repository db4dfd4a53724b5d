package t3.utils.tree;

/** Connection-tree node of a GridFS bucket. */
public class GridFSBucket {
}
