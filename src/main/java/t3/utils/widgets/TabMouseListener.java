package t3.utils.widgets;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/** A click can scroll the tab strip to show the clicked tab, so the chevrons are placed again. */
class TabMouseListener extends MouseAdapter {
  final ChevronTabFolder folder;

  TabMouseListener(ChevronTabFolder folder) {
    this.folder = folder;
  }

  @Override
  public void mouseUp(MouseEvent event) {
    // The chevrons are updated before the folder and all its descendants are laid out again.
    folder.chevronManager.update();
    folder.layout(true, true);
  }
}
