package t3.utils.swt;

import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/** Small questions asked of widgets. */
public final class WidgetUtils {
  private WidgetUtils() {
  }

  public static boolean isAlive(Widget widget) {
    return widget != null && !widget.isDisposed();
  }

  /** The field's number, or null when it is empty, not a number, or out of the int range. */
  public static Integer parseInteger(Text text) {
    if (!isAlive(text)) {
      return null;
    }
    try {
      return Integer.valueOf(text.getText().trim());
    } catch (NumberFormatException e) {
      return null;
    }
  }
}
