package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;

/** A bordered tab folder whose tabs can be closed when {@code closeable} is set. */
public class BaseTabFolder extends CTabFolder {

  public BaseTabFolder(Composite parent, boolean closeable) {
    // SWT.CLOSE gives each tab a close button; without it tabs cannot be closed from the strip.
    super(parent, SWT.BORDER | (closeable ? SWT.CLOSE : SWT.NONE));
  }
}
