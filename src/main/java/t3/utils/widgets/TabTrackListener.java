/*
 * Clears hover state when the pointer leaves the tab folder: the chevron manager is told no tab is
 * hovered, and the content of each tab unmarks its chevron.
 */
package t3.utils.widgets;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.widgets.Control;

import t3.dataman.gui.tabs.ChevronTabContent;

/** When the pointer leaves the folder, no tab is hovered any more. */
class TabTrackListener extends MouseTrackAdapter {
  final ChevronTabFolder folder;

  TabTrackListener(ChevronTabFolder folder) {
    this.folder = folder;
  }

  @Override
  public void mouseExit(MouseEvent event) {
    folder.chevronManager.trackHover(null);
    for (org.eclipse.swt.custom.CTabItem item : folder.getItems()) {
      Control content = item.getControl();
      // Tabs whose control is of another kind, or null, fail instanceof and are skipped.
      if (content instanceof ChevronTabContent) {
        ((ChevronTabContent) content).setChevronHovered(false);
      }
    }
  }
}
