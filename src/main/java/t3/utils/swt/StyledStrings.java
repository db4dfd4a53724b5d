package t3.utils.swt;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.TextStyle;

/** Styling of JFace styled strings. */
public final class StyledStrings {
  private StyledStrings() {
  }

  /** Gives the range's part of the string the range's colours, font, font style and lines. */
  public static void applyStyle(StyledString styledString, StyleRange range) {
    styledString.setStyle(range.start, range.length, new Styler() {
      @Override
      public void applyStyles(TextStyle textStyle) {
        // Every field is copied, nulls included, so a range without a colour or font leaves that
        // part with the default.
        textStyle.foreground = range.foreground;
        textStyle.background = range.background;
        textStyle.font = range.font;
        textStyle.underline = range.underline;
        textStyle.strikeout = range.strikeout;
        // fontStyle exists only on StyleRange, so it is applied only when the TextStyle is one.
        if (textStyle instanceof StyleRange) {
          ((StyleRange) textStyle).fontStyle = range.fontStyle;
        }
      }
    });
  }
}
