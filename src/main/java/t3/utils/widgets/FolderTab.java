package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;

/** One tab of a {@link ChevronTabFolder}: its item, its content and its chevron. */
public class FolderTab {
  /** Room kept before the tab text for the chevron, as in ChevronTabFolder. */
  private static final String CHEVRON_PADDING = "       ";

  private final ChevronTabFolder folder;
  private final FolderTabItem item;
  private String name;

  public FolderTab(ChevronTabFolder folder, String name, Composite content) {
    this.folder = folder;
    // Index getItemCount() puts the new item after all existing tabs.
    this.item = new FolderTabItem(this, folder, SWT.CLOSE, folder.getItemCount());
    folder.chevronManager.addChevron(item);
    item.setControl(content);
    item.setText(name);
  }

  public CTabItem getItem() {
    return item;
  }

  /**
   * The tab's name, with room for the chevron while the tab has one; {@code plain} leaves the room
   * out.
   */
  String formatText(FolderTabItem tabItem, String text, boolean plain) {
    // Text that already carries the padding is stripped first, so it is never padded twice: "
    // Data" gives "Data".
    String raw = text.startsWith(CHEVRON_PADDING) ? text.substring(CHEVRON_PADDING.length()) : text;
    // getToolTip returns the last name formatted here, and null until formatText first runs.
    name = raw;
    // isDisposed is true for null, so a tab without a chevron gets no padding.
    boolean hasChevron = !PaintUtil.isDisposed(folder.chevronManager.getChevron(tabItem));
    return !plain && hasChevron ? CHEVRON_PADDING + raw : raw;
  }

  /** The full name, since a narrow tab shortens its text. */
  String getToolTip(FolderTabItem tabItem) {
    return name;
  }
}
