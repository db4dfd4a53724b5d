package t3.utils.widgets;

import org.eclipse.swt.graphics.Point;

import t3.utils.gui.TextModel;

/** Caret placement for a right click. */
final class CaretHelper {
  private CaretHelper() {
  }

  /** Start offset of the line; a line past the end gives the start of the last line. */
  static int offsetOfLine(TextModel info, int lineIndex) {
    int line = Math.max(0, Math.min(lineIndex, info.getLineCount() - 1));
    return info.getOffsetAtLine(line);
  }

  /** A click inside the selection leaves the caret alone, so the selection survives for the menu. */
  static boolean ignoresOffset(TextModel info, int offset) {
    Point selection = info.getSelection();
    // Both ends are inclusive; an empty selection (x == y) never holds the click.
    return selection.x != selection.y && offset >= selection.x && offset <= selection.y;
  }
}
