package t3.dataman.gui.labels;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.dataman.gui.model.DisplayItem;

/**
 * Displays a unit's target file path column.
 */
public class FilePathLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        // The cast throws ClassCastException for non-DisplayItem elements; UnitRow returns an
        // empty string when the unit has no target.
        DisplayItem item = (DisplayItem) element;
        return item.getFilePath();
    }

    @Override
    public Color getForeground(Object element) {
        return super.getForeground(element);
    } // end getForeground()

} // end class FilePathLabelProvider
