/*
 * Asks the inherited buildTable for a Table with one fixed set of boolean flags. It returns that
 * table from both the typed createTable and the generic createWidget hook.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

class BasicTableFactory extends ToolBarFactory {

  public Table createTable(Composite parent) {
    return buildTable(
      parent,
      false, true,
      false, true,
      false, false,
      false);
  }

  @Override
  public Widget createWidget(Composite parent) {
    return createTable(parent);
  }
}
