/*
 * On a right-click, moves the caret of a StyledText to the clicked position. When the click is not
 * on a character, it uses the start offset that CaretHelper gives for the line under the pointer.
 */
package t3.utils.widgets;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.pmw.tinylog.Logger;

import t3.utils.gui.TextModel;

class RightClickCaretListener extends MouseAdapter {
  final StyledText text;

  RightClickCaretListener(StyledText styledText) {
    this.text = styledText;
  }

  @Override
  public void mouseDown(MouseEvent event) {
    try {
      // In SWT, button 3 is the secondary (right) button.
      if (event.button != 3) return;
      if (PaintUtil.isDisposed(text)) return;
      
      // The value -1 marks that no character offset was found under the pointer.
      int clickedOffset = -1;
      try {
        clickedOffset = text.getOffsetAtPoint(new Point(event.x, event.y));
      } catch (IllegalArgumentException e) {
        // not on a character
      }

      TextModel info = TextModel.of(text);
  
      // The fallback takes the line index from the click's y value and asks CaretHelper for that
      // line's offset.
      if (clickedOffset == -1) {
        int lineIndex = text.getLineIndex(event.y);
        clickedOffset = CaretHelper.offsetOfLine(info, lineIndex);
      }

      // CaretHelper can reject the offset, in which case the caret stays where it was.
      if (CaretHelper.ignoresOffset(info, clickedOffset)) {
        return;
      }
  
      text.setCaretOffset(clickedOffset);
    } catch (Exception e) {
      Logger.error(e);
    }
  }
}
