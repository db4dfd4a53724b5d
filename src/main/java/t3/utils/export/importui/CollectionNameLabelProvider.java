/*
 * JFace column label provider that shows an ImportTableEntry's collection name as cell text and as
 * a tooltip with a double-click hint; any other element type throws ClassCastException.
 */
package t3.utils.export.importui;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class CollectionNameLabelProvider extends ColumnLabelProvider {
    @Override
    public String getText (final Object element) {
        return ((ImportTableEntry) element).getCollectionName();
    }

    @Override
    public String getToolTipText (final Object element) {
        return "Will be inserted in collection '" + ((ImportTableEntry) element).getCollectionName() + "'\n\nDouble-click to change";
    }
}
