package t3.utils.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/** Small questions asked of widgets, and the push button the dialogs make. */
public final class WidgetUtils {
  private WidgetUtils() {
  }

  public static boolean isAlive(Widget widget) {
    // Null counts as not alive.
    return widget != null && !widget.isDisposed();
  }

  /** The field's number, or null when it is empty, not a number, or out of the int range. */
  public static Integer parseInteger(Text text) {
    // A null or disposed field gives null.
    if (!isAlive(text)) {
      return null;
    }
    try {
      // Surrounding spaces are ignored and a leading + or - sign is accepted.
      return Integer.valueOf(text.getText().trim());
    } catch (NumberFormatException e) {
      return null;
    }
  }

  /** A push button that runs the action when pressed. */
  public static Button pushButton(Composite parent, String text, Runnable action) {
    Button button = new Button(parent, SWT.PUSH);
    button.setText(text);
    // Every selection event runs the action, whatever its details.
    button.addListener(SWT.Selection, e -> action.run());
    return button;
  }
}
