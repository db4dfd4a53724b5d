/*
 * On selection, copies part of the source text to the clipboard. The part runs from two characters
 * past range[1] to two characters before the text's end. The array is read at event time, so later
 * changes to range[1] take effect.
 */
package t3.utils.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.ClipboardUtils;

class CopySelectionListener extends SelectionAdapter {
  final CopyableText source;
  final int[] range;

  CopySelectionListener(CopyableText source, int[] range) {
    this.source = source;
    this.range = range;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    ClipboardUtils.copy(
      source.getText(range[1] + 2, source.getText().length() - 2));
  }
}
