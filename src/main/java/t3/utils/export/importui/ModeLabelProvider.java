/*
 * Column label provider showing an ImportTableEntry's transfer mode by its long description, with
 * a tooltip giving the mode's string form and a double-click hint.
 */
package t3.utils.export.importui;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class ModeLabelProvider extends ColumnLabelProvider {
    @Override
    public String getText (final Object element) {
        return ((ImportTableEntry) element).getMode().toLongDescription();
    }

    @Override
    public String getToolTipText (final Object element) {
        return "Mode: " + ((ImportTableEntry) element).getMode() + "\n\nDouble-click to change";
    }
}
