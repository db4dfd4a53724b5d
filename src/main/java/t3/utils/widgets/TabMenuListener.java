package t3.utils.widgets;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/** On resize the tabs move, and the chevrons (with their menus) move with them. */
class TabMenuListener implements Listener {
  final ChevronTabFolder owner;
  final ChevronTabFolder tabFolder;

  TabMenuListener(ChevronTabFolder owner, ChevronTabFolder tabFolder) {
    this.owner = owner;
    this.tabFolder = tabFolder;
  }

  @Override
  public void handleEvent(Event event) {
    // The owner's chevrons are updated first; then tabFolder, which may be a different folder, is
    // laid out with all its descendants.
    owner.chevronManager.update();
    tabFolder.layout(true, true);
  }
}
