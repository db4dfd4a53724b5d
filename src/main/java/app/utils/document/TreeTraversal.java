package app.utils.document;

import java.util.List;

import com.google.common.graph.Traverser;

/** Walks a document node's tree through {@link DocumentNode#getChildren()}. */
class TreeTraversal {
  final DocumentNode owner;

  TreeTraversal(DocumentNode owner) {
    this.owner = owner;
  }

  /** The root first, then each child's subtree in order. */
  @SuppressWarnings("unchecked")
  Iterable<DocumentNode> preOrderTraversal(DocumentNode root) {
    // Lazy: each node's children are read only when iteration reaches that node.
    return Traverser.<DocumentNode>forTree(node -> (List<DocumentNode>) node.getChildren()).depthFirstPreOrder(root);
  }
}
