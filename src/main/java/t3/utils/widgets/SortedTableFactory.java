/*
 * Builds a Table through the inherited buildTable with a fixed flag set. createWidget forwards to
 * createTable, so generic callers get the same table.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

class SortedTableFactory extends ToolBarFactory {

  public Table createTable(Composite parent) {
    return buildTable(
      parent,
      true, true,
      true,
      false, true, false,
      false);
  }

  @Override
  public Widget createWidget(Composite parent) {
    return createTable(parent);
  }
}
