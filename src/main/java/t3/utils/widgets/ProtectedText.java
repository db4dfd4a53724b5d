package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/** A text field made by a widget factory; SWT only lets a subclass of Text exist through checkSubclass. */
public class ProtectedText extends Text {

  public ProtectedText(ToolBarFactory factory, Composite parent, int style) {
    super(parent, style);
  }

  /**
   * Left empty: the inherited check throws an SWTException for any subclass outside SWT's own
   * packages.
   */
  @Override
  protected void checkSubclass() {
  }
}
