package t3.utils.gui;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;

/** What the caret helpers need of a styled text at one moment: its lines and its selection. */
public final class TextModel {
  final StyledText text;
  final Point selection;

  private TextModel(StyledText text) {
    this.text = text;
    // The selection is taken once, when the model is built; line queries read the widget live, so
    // later selection changes are not seen here.
    this.selection = text.getSelection();
  }

  public static TextModel of(StyledText text) {
    return new TextModel(text);
  }

  public int getLineCount() {
    return text.getLineCount();
  }

  public int getOffsetAtLine(int line) {
    return text.getOffsetAtLine(line);
  }

  public Point getSelection() {
    return selection;
  }
}
