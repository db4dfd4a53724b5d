package t3.utils.tree;

/** Connection-tree node shown while collections are listed. */
public class ListCollections {
}
