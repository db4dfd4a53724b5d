/*
 * Builds a Table through the inherited buildTable with its own fixed boolean flags. createWidget
 * forwards to createTable, so both entry points produce the same table.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

class EditableTableFactory extends ToolBarFactory {

  public Table createTable(Composite parent) {
    return buildTable(
      parent,
      true, true,
      true,
      false, true, false,
      true);
  }

  @Override
  public Widget createWidget(Composite parent) {
    return createTable(parent);
  }
}
