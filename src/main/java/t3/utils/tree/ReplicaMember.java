package t3.utils.tree;

/** Connection-tree node of a replica set member. */
public class ReplicaMember {
}
