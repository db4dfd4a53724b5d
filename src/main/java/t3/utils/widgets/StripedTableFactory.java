/*
 * Asks the inherited buildTable for a Table with its own fixed boolean flags. It returns the table
 * from both the typed createTable and the generic createWidget.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

class StripedTableFactory extends ToolBarFactory {

  public Table createTable(Composite parent) {
    return buildTable(
      parent,
      false, false,
      false,
      true, true, false,
      false);
  }

  @Override
  public Widget createWidget(Composite parent) {
    return createTable(parent);
  }
}
