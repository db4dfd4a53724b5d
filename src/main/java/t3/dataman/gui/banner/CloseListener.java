package t3.dataman.gui.banner;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The close button: takes the shown banner down without remembering it.
 */
class CloseListener extends SelectionAdapter {
    final BannerPanel panel;

    CloseListener(BannerPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // true means the banner is not remembered. DismissMouseListener passes false to remember
        // it.
        panel.dismissCurrent(true);
    }
}
