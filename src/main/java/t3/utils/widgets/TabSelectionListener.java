package t3.utils.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** A newly selected tab shows its chevron; the strip may have scrolled, so chevrons are placed again. */
class TabSelectionListener extends SelectionAdapter {
  final ChevronTabFolder owner;
  final ChevronTabFolder tabFolder;

  TabSelectionListener(ChevronTabFolder owner, ChevronTabFolder tabFolder) {
    this.owner = owner;
    this.tabFolder = tabFolder;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    // Same order as on resize: the owner's chevrons first, then tabFolder with all its
    // descendants.
    owner.chevronManager.update();
    tabFolder.layout(true, true);
  }
}
