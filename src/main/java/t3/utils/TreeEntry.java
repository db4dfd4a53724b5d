package t3.utils;

import java.util.List;

/** An entry of an {@link ObjectTreePanel}; its label is its {@code toString()}. */
public interface TreeEntry {

  default List<? extends TreeEntry> getChildren() {
    // Leaves by default: an empty list shows no expand arrow.
    return List.of();
  }
}
