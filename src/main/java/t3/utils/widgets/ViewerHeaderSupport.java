/*
 * Extends Notification for a ColumnViewer and supplies its header composite. The header is a child
 * of the viewer's own control, laid out to span its width.
 */
package t3.utils.widgets;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public abstract class ViewerHeaderSupport extends Notification {

  public ViewerHeaderSupport(ColumnViewer viewer) {
    super(viewer);
  }

  // Creates the header composite inside the viewer's control
  @Override
  protected Composite createHeaderComposite() {
    // The cast requires the viewer's control to be a Composite.
    Composite headerLeaf = new Composite((Composite) getViewer().getControl(), SWT.NONE);
    // The header fills the full width and stays vertically centred. GridData only takes effect if
    // the viewer's control uses a GridLayout.
    GridData gd = GridDataBuilder.create()
      .grab(true, false)
      .align(SWT.FILL, SWT.CENTER)
      .build();
    headerLeaf.setLayoutData(gd);
    return headerLeaf;
  }
}
