package t3.utils.widgets;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.custom.CTabItem;

import t3.utils.gui.TabChevron;

/** Keeps one chevron per tab; a chevron shows on the selected tab and on the tab under the pointer. */
public class ChevronTracker {
  private final ChevronTabFolder folder;
  private final Map<CTabItem, TabChevron> chevrons = new HashMap<>();
  private CTabItem hovered;

  public ChevronTracker(ChevronTabFolder folder) {
    this.folder = folder;
  }

  void addChevron(CTabItem item) {
    TabChevron chevron = new TabChevron(folder, item);
    chevrons.put(item, chevron);
    item.addDisposeListener(e -> {
      chevrons.remove(item);
      // a closed tab under the pointer would stay held, with its panel, until the pointer moves
      if (hovered == item) hovered = null;
    });
    // Refreshed at once so the new tab's chevron matches the selection and hover.
    update();
  }

  public TabChevron getChevron(CTabItem item) {
    return chevrons.get(item);
  }

  public void trackHover(CTabItem item) {
    // Further moves over the same tab skip the refresh.
    if (item == hovered) return;
    hovered = item;
    update();
  }

  /** Shows the chevrons of the selected and the hovered tab, hides the others. */
  void update() {
    // hovered may be null, which leaves only the selected tab's chevron shown.
    CTabItem selected = folder.getSelection();
    chevrons.forEach((item, chevron) -> {
      // Skips a tab or chevron that is disposed but still in the map.
      if (PaintUtil.anyDisposed(item, chevron)) return;
      boolean visible = item == selected || item == hovered;
      // A tab scrolled out of the strip has empty bounds.
      chevron.setVisible(visible && item.isShowing());
    });
  }
}
