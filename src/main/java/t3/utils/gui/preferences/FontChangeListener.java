/*
 * Selection listener that copies the current editor font into a FontSettingsPage and applies it to
 * that page's preview label.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontData;

import t3.utils.gui.FontType;
import t3.utils.gui.FontUtil;
import t3.utils.widgets.PaintUtil;

class FontChangeListener extends SelectionAdapter {
  final FontSettingsPage page;

  FontChangeListener(FontSettingsPage page) {
    this.page = page;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    // Takes the first FontData of the editor font that FontUtil returns for the current display.
    FontData selectedFont = FontUtil.getFont(FontType.EDITOR_FONT, PaintUtil.getDisplay()).getFontData()[0];
    if (selectedFont != null) {
      page.selectedFont = selectedFont;
      page.applyFont(selectedFont, page.previewLabel);
    }
  }
}
