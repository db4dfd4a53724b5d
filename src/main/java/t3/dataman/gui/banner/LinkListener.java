package t3.dataman.gui.banner;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

/**
 * A link in the banner's message opens in the system browser; on a panel built without a close
 * button, following it also takes the banner down.
 */
class LinkListener extends SelectionAdapter {
    final BannerPanel panel;
    final boolean closeOnLink;

    LinkListener(BannerPanel panel, boolean closeOnLink) {
        this.panel = panel;
        this.closeOnLink = closeOnLink;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // For an SWT Link, e.text holds the clicked anchor's href, or its text when no href is
        // given.
        if (null != e.text) {
            Program.launch(e.text);
        }
        if (closeOnLink) {
            // true means following a link never records a "don't show again".
            panel.dismissCurrent(true);
        }
    }
}
