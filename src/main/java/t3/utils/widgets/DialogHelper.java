package t3.utils.widgets;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;

/** Opens a dialog over a shell; with no usable shell the default answer is returned. */
public final class DialogHelper {
  private DialogHelper() {
  }

  public static <T> T open(Shell shell, Supplier<T> dialog, T defaultValue) {
    // A null or disposed shell skips the dialog, and the supplier is never called.
    if (PaintUtil.isNullOrDisposed(shell)) {
      return defaultValue;
    }
    return dialog.get();
  }
}
