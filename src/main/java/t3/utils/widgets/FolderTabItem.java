/*
 * Makes a tab item that hands text formatting and tooltips to its owning FolderTab. Every setText
 * goes through owner.formatText with the flag false. The tooltip is asked of the owner on each
 * call instead of being stored.
 */
package t3.utils.widgets;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;

class FolderTabItem extends CTabItem {
  final FolderTab owner;

  FolderTabItem(FolderTab owner, CTabFolder parent, int style, int index) {
    super(parent, style, index);
    this.owner = owner;
  }

  @Override
  public void setText(String textToSet) {
    super.setText(owner.formatText(this, textToSet, false));
  }

  @Override
  public String getToolTipText() {
    return owner.getToolTip(this);
  }
}
