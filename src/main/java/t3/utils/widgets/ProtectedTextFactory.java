/*
 * Creates a bordered ProtectedText and passes this factory as its first argument. The same control
 * comes back from createText and from the generic createWidget.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

class ProtectedTextFactory extends ToolBarFactory {

  public Text createText(Composite parent) {
    return new ProtectedText(this, parent, SWT.BORDER);
  }

  @Override
  public Widget createWidget(Composite parent) {
    return createText(parent);
  }
}
