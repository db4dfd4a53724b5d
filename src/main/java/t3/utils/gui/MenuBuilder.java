package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/** Adds items to menus. */
public final class MenuBuilder {
  private MenuBuilder() {
  }

  /** A push item that runs the action when chosen. */
  public static MenuItem addItem(String text, Menu menu, Listener action) {
    MenuItem item = new MenuItem(menu, SWT.PUSH);
    item.setText(text);
    // The returned item lets callers enable, disable or rename it later.
    item.addListener(SWT.Selection, action);
    return item;
  }
}
