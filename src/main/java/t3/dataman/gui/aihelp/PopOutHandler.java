package t3.dataman.gui.aihelp;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import t3.dataman.gui.aihelper.AiHelperUtils;
import t3.utils.settings.NamedStore;

/**
 * Moves the helper's content into a window of its own and back. The window opens at the size
 * last used (kept in the "aiHelperWindow" store) on the monitor under the pointer; closing it
 * puts the content back.
 */
class PopOutHandler {

	final Composite content;
	final Composite home;
	final String title;
	final Runnable onPoppedOut;
	final Runnable onPoppedIn;
	/** The window size store. */
	final NamedStore sizeStore = NamedStore.named("aiHelperWindow");
	Shell shell;

	PopOutHandler(Composite content, String title, Runnable onPoppedOut, Runnable onPoppedIn) {
		this.content = content;
		// The home parent is taken before any move, so popIn can find it after the content has
		// been reparented.
		this.home = content.getParent();
		this.title = title;
		this.onPoppedOut = onPoppedOut;
		this.onPoppedIn = onPoppedIn;
	}

	void popOut(Display display) {
		shell = new Shell(display, SWT.SHELL_TRIM);
		shell.setText(title);
		shell.setLayout(new FillLayout());
		int[] size = AiHelperUtils.getSizeProperties(sizeStore, AiHelperUtils.DEFAULT_WIDTH, AiHelperUtils.DEFAULT_HEIGHT);
		Point pointer = display.getCursorLocation();
		Rectangle monitor = AiHelperUtils.getMonitorBounds(display, pointer);
		// Centres the window on the pointer's monitor. Example: a monitor at x=1920, 1920 wide,
		// and a window 800 wide give x = 1920 + 560 = 2480. Math.max keeps a window larger than
		// the monitor at its top-left corner.
		shell.setBounds(monitor.x + Math.max(0, (monitor.width - size[0]) / 2), monitor.y + Math.max(0, (monitor.height - size[1]) / 2), size[0], size[1]);
		content.setParent(shell);
		shell.addControlListener(new ContentResizeListener(this));
		shell.addListener(SWT.Close, e -> {
			// Vetoes the close so the shell isn't disposed while the content is still its child.
			// popIn moves the content back first, then disposes the shell.
			e.doit = false;
			popIn();
		});
		onPoppedOut.run();
		shell.open();
	}

	void popIn() {
		if (shell == null) {
			return;
		}
		// If home is gone, the content stays in the shell and is disposed with it in close.
		if (!home.isDisposed()) {
			content.setParent(home);
			onPoppedIn.run();
			home.layout(true, true);
		}
		close();
	}

	void refresh() {
		if (shell != null && !shell.isDisposed()) {
			shell.layout(true, true);
		}
	}

	/** Closes the window, if open, keeping its size for next time. */
	void close() {
		if (shell != null && !shell.isDisposed()) {
			// The size store is saved before the shell is disposed.
			sizeStore.save();
			shell.dispose();
		}
		shell = null;
	}
}
