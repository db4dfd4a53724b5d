package t3.utils.swt;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

/** Editing of a viewer column's cells in a text field; subclasses read and write the value. */
public abstract class TextEditingSupport extends EditingSupport {
  private final TextCellEditor editor;

  protected TextEditingSupport(ColumnViewer viewer) {
    super(viewer);
    // One editor per column, shared by all its cells; the viewer's control must be a Composite.
    editor = new TextCellEditor((Composite) viewer.getControl());
  }

  @Override
  protected CellEditor getCellEditor(Object element) {
    return editor;
  }

  @Override
  protected boolean canEdit(Object element) {
    // Every cell of the column is editable.
    return true;
  }
}
