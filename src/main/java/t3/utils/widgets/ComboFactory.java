/*
 * createWidget returns the same combo as the typed createCombo. Code that holds only the base
 * factory type therefore gets this control too.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;

/** Creates a flat, read-only drop-down combo. **/

class ComboFactory extends ToolBarFactory {
  public Combo createCombo(Composite parent) {
    return new Combo(parent, SWT.FLAT | SWT.READ_ONLY | SWT.DROP_DOWN);
  }

  @Override
  public Widget createWidget(Composite parent) {
    return createCombo(parent);
  }
}
