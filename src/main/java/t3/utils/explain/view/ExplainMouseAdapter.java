/*
 * Forwards a right-button press (button 3) to ExplainCanvas.showContextMenu and a left-button
 * double-click (button 1) to handleDoubleClick; other buttons are ignored.
 */
package t3.utils.explain.view;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Composite;

class ExplainMouseAdapter extends MouseAdapter {
	final ExplainCanvas owner;
	final Composite composite;

	ExplainMouseAdapter(ExplainCanvas canvas, Composite composite) {
		owner = canvas;
		this.composite = composite;
	}

	@Override
	public void mouseDown(final MouseEvent event) {
		if (event.button == 3) {
			// The point is sent through display coordinates back into the composite's own space
			// before it reaches the canvas.
			final var local = composite.toControl(composite.toDisplay(event.x, event.y));
			owner.showContextMenu(local.x, local.y);
		}
	}

	@Override
	public void mouseDoubleClick(final MouseEvent event) {
		if (event.button == 1) {
			final var local = composite.toControl(composite.toDisplay(event.x, event.y));
			owner.handleDoubleClick(local.x, local.y);
		}
	}
}
