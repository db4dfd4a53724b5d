/*
 * Renders the number column of a table: rows that are UnitRow instances show their index as
 * decimal text, so index 3 gives "3", and any other DisplayItem gets no text; the foreground falls
 * back to the default colour.
 */
package t3.dataman.gui.labels;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.dataman.gui.model.DisplayItem;
import t3.dataman.gui.model.UnitRow;

/**
 * Displays a unit's number.
 * e.g. "1", "2", "3" etc.
 */
public class UnitNumberLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        DisplayItem item = (DisplayItem) element;
        return item instanceof UnitRow
                ? Integer.toString(((UnitRow) item).getIndex())
                : null;
    }

    @Override
    public Color getForeground(Object element) {
        return super.getForeground(element);
    } // end getForeground()

} // end class UnitNumberLabelProvider
