/*
 * Wraps a DirectoryDialog in a chainable setup. Callers optionally set a start path and then call
 * open, which builds and runs the dialog through DialogHelper.open. open returns whatever that
 * helper hands back.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;

public class DirectoryChooser {
  
  private final Shell shell;
  private final String title;
  private String initialPath;

  public DirectoryChooser(Shell shell, String title) {
    this.shell = shell;
    this.title = title;
  }

  /**
   * Returns this so the call can be chained straight into open.
   */
  public DirectoryChooser setInitialPath(String initialPath) {
    this.initialPath = initialPath;
    return this;
  }

  public String open() {
    return DialogHelper.open(shell, () -> {
      DirectoryDialog dialog = new DirectoryDialog(shell);
      dialog.setText(title);
      // Without an initial path, the dialog opens at its own default folder.
      if (initialPath != null) dialog.setFilterPath(initialPath);
      return dialog.open();
    }, null);
  }
}
