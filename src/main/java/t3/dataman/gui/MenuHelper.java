package t3.dataman.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/** Menu helpers of the main window's menus. */
public final class MenuHelper {
  private MenuHelper() {
  }

  public static MenuItem addSeparator(Menu menu) {
    // A separator item draws a line and fires no selection events.
    return new MenuItem(menu, SWT.SEPARATOR);
  }
}
