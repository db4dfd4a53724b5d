/*
 * Supplies the rows of a JFace tree viewer: the input becomes the top rows, and TreeEntry children
 * are expanded when asked for.
 */
package t3.utils;

import java.util.Collection;

import org.eclipse.jface.viewers.ITreeContentProvider;

/** Top-level entries come from a collection, an array or a root entry's children. */
class ObjectTreeContentProvider implements ITreeContentProvider {
  final ObjectTreePanel panel;

  ObjectTreeContentProvider(ObjectTreePanel panel) {
    this.panel = panel;
  }

  @Override
  public Object[] getElements(Object input) {
    if (input instanceof Collection) return ((Collection<?>) input).toArray();
    if (input instanceof Object[]) return (Object[]) input;
    // Any input that is not a collection or an array is treated as a root whose children form the
    // top rows; a non-TreeEntry root shows nothing.
    return getChildren(input);
  }

  @Override
  public Object[] getChildren(Object parent) {
    return parent instanceof TreeEntry ? ((TreeEntry) parent).getChildren().toArray() : new Object[0];
  }

  @Override
  public Object getParent(Object element) {
    // Parents are not tracked, so this is null for every element.
    return null;
  }

  @Override
  public boolean hasChildren(Object element) {
    // Only a TreeEntry with children gets an expand arrow.
    return element instanceof TreeEntry && !((TreeEntry) element).getChildren().isEmpty();
  }
}
