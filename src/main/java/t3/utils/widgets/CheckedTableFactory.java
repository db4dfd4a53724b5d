/*
 * Builds a Table through the inherited buildTable with its own fixed boolean flags. createWidget
 * forwards to createTable, so callers that only know the base factory get the same table.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

class CheckedTableFactory extends ToolBarFactory {

  public Table createTable(Composite parent) {
    return buildTable(
      parent,
      true, true,
      true,
      true, false, false,
      true);
  }

  @Override
  public Widget createWidget(Composite parent) {
    return createTable(parent);
  }
}
