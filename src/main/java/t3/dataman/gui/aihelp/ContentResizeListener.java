/*
 * Whenever a watched control is resized, reads the bounds of the PopOutHandler's shell, not the
 * event source, and stores their width and height in the handler's size store through
 * AiHelperUtils.
 */
package t3.dataman.gui.aihelp;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Rectangle;

import t3.dataman.gui.aihelper.AiHelperUtils;

class ContentResizeListener extends ControlAdapter {

	final PopOutHandler popOutHandler;

	ContentResizeListener(PopOutHandler handler) {
		this.popOutHandler = handler;
	}

	@Override
	public void controlResized(ControlEvent e) {
		Rectangle dialogSize = popOutHandler.shell.getBounds();
		AiHelperUtils.setSizeProperties(popOutHandler.sizeStore, dialogSize.width, dialogSize.height);
	}
}
