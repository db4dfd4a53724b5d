/*
 * Asks the inherited buildTable for a Table with its own fixed flags. createWidget forwards to
 * createTable, so both entry points build the same kind of table.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

class ReadOnlyTableFactory extends ToolBarFactory {

  public Table createTable(Composite parent) {
    return buildTable(
      parent,
      true, true,
      false,
      true, false, false,
      false);
  }

  @Override
  public Widget createWidget(Composite parent) {
    return createTable(parent);
  }
}
