/*
 * A composite inside a tab folder holding a flat toolbar with one chevron button. Each press
 * builds a fresh radio menu of the folder's current tabs under the button, with the selected tab
 * checked. Picking an entry selects that tab. The chevron is disposed together with the tab item
 * it was made for.
 */
package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.widgets.ChevronToolItem;

/**
 * The chevron drawn inside a tab: a drop-down button over the tab's left end that lists the
 * folder's tabs and selects the one picked.
 */
public class TabChevron extends Composite {
  private static final int SIZE = 16;

  private final CTabFolder folder;

  public TabChevron(CTabFolder folder, CTabItem item) {
    super(folder, SWT.NONE);
    this.folder = folder;
    setLayout(new FillLayout());
    ToolBar toolBar = new ToolBar(this, SWT.FLAT);
    ToolItem chevron = new ChevronToolItem(toolBar, SWT.PUSH, SIZE);
    chevron.setImage(null);
    chevron.setToolTipText("Show tabs");
    chevron.addListener(SWT.Selection, e -> showMenu(toolBar));
    // The composite takes its preferred size at once; nothing in this code lays it out.
    setSize(computeSize(SWT.DEFAULT, SWT.DEFAULT));
    item.addDisposeListener(e -> dispose());
  }

  private void showMenu(ToolBar toolBar) {
    // A new menu on each press lists tabs added or closed since the last one.
    Menu menu = new Menu(toolBar);
    for (CTabItem tab : folder.getItems()) {
      MenuItem entry = new MenuItem(menu, SWT.RADIO);
      entry.setText(tab.getText().trim());
      entry.setSelection(tab == folder.getSelection());
      entry.addListener(SWT.Selection, e -> {
        // The tab can be closed while the menu is open, and selecting a disposed item would throw.
        if (!tab.isDisposed()) {
          folder.setSelection(tab);
          folder.layout(true, true);
        }
      });
    }
    Rectangle bounds = toolBar.getBounds();
    // Opens the menu at the toolbar's bottom-left corner, converted to screen coordinates.
    menu.setLocation(toolBar.toDisplay(bounds.x, bounds.y + bounds.height));
    menu.setVisible(true);
  }
}
