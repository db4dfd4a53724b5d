/*
 * Builds a tab folder that overlays a TabChevron control on each tab and keeps it in place. The
 * constructor wires listeners for selection, mouse tracking, mouse movement, clicks and resizing.
 * chevronManager is the shared state these listeners and the folder use to map tabs to chevrons
 * and to follow hover. layout repositions every chevron after the base layout has moved the tabs.
 * removeChevron disposes a tab's chevron, strips the padding from its text and lays the folder out
 * again.
 */
package t3.utils.widgets;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;

import t3.dataman.gui.tabs.ChevronTabContent;
import t3.utils.gui.TabChevron;

public class ChevronTabFolder extends BaseTabFolder {
  /**
   * removeChevron strips the first match of this run of spaces from the tab text; because it holds
   * only spaces, the regex matches it literally.
   */
  private static final String CHEVRON_PADDING = "       ";
  private static final String SPACER = "    ";

  /**
   * A field initializer runs before the constructor body, so the listeners created there can
   * already reach this tracker.
   */
  final ChevronTracker chevronManager = new ChevronTracker(this);

  public ChevronTabFolder(Composite parent) {
    super(parent, true);

    addSelectionListener(createSelectionListener(this));

    addMouseTrackListener(createTrackListener());

    addMouseMoveListener(createMouseMoveListener(this));

    addMouseListener(createMouseListener());

    addListener(SWT.Resize, createResizeListener(this));
  }

  public FolderTab createItem(String name, Composite content) {
    return new FolderTab(this, name, content);
  }

  @Override
  public void layout(boolean changed, boolean all) {
    super.layout(changed, all);
    // place each chevron inside its tab, centered vertically
    Arrays.stream(getItems()).forEach(tabItem -> {
      if (PaintUtil.isDisposed(tabItem)) return;
      TabChevron chevronItem = chevronManager.getChevron(tabItem);
      if (PaintUtil.isDisposed(chevronItem)) return;

      // Example: a 30-pixel-high tab and a 16-pixel-high chevron give gap 7, and the chevron is
      // placed 7 pixels in from both the left and the top edge of the tab.
      int gap = (tabItem.getBounds().height - chevronItem.getBounds().height) / 2;
      chevronItem.setLocation(tabItem.getBounds().x + gap, tabItem.getBounds().y + gap);
    });
  }

  public void removeChevron(CTabItem tabItem) {
    TabChevron chevronItem = chevronManager.getChevron(tabItem);
    if (PaintUtil.anyDisposed(tabItem, chevronItem)) return;
    chevronItem.dispose();
    // cleanup tab name
    tabItem.setText(tabItem.getText().replaceFirst(CHEVRON_PADDING, ""));
    // Laying out again lets the remaining chevrons follow their tabs after the text change.
    layout(true, true);
  }

  private SelectionAdapter createSelectionListener(ChevronTabFolder tabFolder) {
    return new TabSelectionListener(this, tabFolder);
  }

  private MouseTrackAdapter createTrackListener() {
    return new TabTrackListener(this);
  }

  private MouseAdapter createMouseListener() {
    return new TabMouseListener(this);
  }

  private MouseMoveListener createMouseMoveListener(ChevronTabFolder tabFolder) {
    return event -> {
      // CTabFolder.getItem(Point) returns null when the pointer is not over a tab, and the null is
      // still passed to trackHover.
      CTabItem tabItem = tabFolder.getItem(new Point(event.x, event.y));

      chevronManager.trackHover(tabItem);

      if (tabItem != null) {
        Control content = tabItem.getControl();
        if (content instanceof ChevronTabContent) {
          ChevronTabContent tabContent = ((ChevronTabContent) content);
          // Example, if scaleX and scaleY return their argument unchanged: a tab at x 100 with
          // width 120 counts as hovered for x strictly between 184 and 199, and y strictly between
          // 6 and height minus 6.
          Rectangle tabBounds = tabItem.getBounds();
          // hovered when the pointer is over the chevron area at the right of the tab
          if (event.x > tabBounds.x + tabBounds.width - 15 - PaintUtil.scaleX(15) - PaintUtil.scaleX(6)
            && event.x < tabBounds.x + tabBounds.width - 15 - PaintUtil.scaleX(6)
            && event.y > PaintUtil.scaleY(6)
            && event.y < tabBounds.height - PaintUtil.scaleY(6)) tabContent.setChevronHovered(true);
          else tabContent.setChevronHovered(false);
        }
      }
    };
  }

  /**
   * The resulting listener is registered for SWT.Resize in the constructor.
   */
  public Listener createResizeListener(ChevronTabFolder tabFolder) {
    return new TabMenuListener(this, tabFolder);
  }
}
