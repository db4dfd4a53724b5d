package t3.utils.widgets;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.swt.widgets.Composite;

/** Base of a header shown above a column viewer; subclasses create the header's composite. */
public abstract class Notification {
  /**
   * Fixed at construction; subclasses reach it through getViewer when building the header.
   */
  private final ColumnViewer viewer;

  protected Notification(ColumnViewer viewer) {
    this.viewer = viewer;
  }

  public ColumnViewer getViewer() {
    return viewer;
  }

  protected abstract Composite createHeaderComposite();
}
