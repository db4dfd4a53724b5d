/*
 * Supplies the source column of a styled JFace viewer. getStyledText hands back the item's own
 * StyledString so the viewer can draw its styled segments, and the tooltip comes from the item's
 * plain tooltip text. Every element is cast to DisplayItem, so the viewer's input must contain
 * only such items.
 */
package t3.dataman.gui.labels;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import t3.dataman.gui.model.DisplayItem;

/**
 * Displays a unit's source column.
 * e.g. "connection > schema" etc.
 */
public class UnitStyledLabelProvider extends ColumnLabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {

    @Override
    public String getToolTipText(Object element) {
        DisplayItem item = (DisplayItem) element;
        return item.getTooltipText();
    }

    @Override
    public Color getForeground(Object element) {
        return super.getForeground(element);
    }

    public StyledString getStyledText(Object element) {
        DisplayItem item = (DisplayItem) element;
        return item.getStyledLabel();

    } // end getStyledText()

} // end class UnitStyledLabelProvider
