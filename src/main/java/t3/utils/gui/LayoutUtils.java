package t3.utils.gui;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.layout.GridLayout;

/** Layouts used for rows inside panels. */
public final class LayoutUtils {
  private LayoutUtils() {
  }

  /** A grid of the given columns without margins, for a row nested in a panel's grid. */
  public static GridLayout gridLayout(int columns) {
    // fillDefaults drops the margins, so the row lines up with the panel's other controls.
    return GridLayoutFactory.fillDefaults().numColumns(columns).create();
  }
}
