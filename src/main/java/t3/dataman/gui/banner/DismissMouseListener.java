package t3.dataman.gui.banner;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * "(don't show again)": takes the shown banner down and remembers it.
 */
class DismissMouseListener extends MouseAdapter {
    final BannerPanel panel;

    DismissMouseListener(BannerPanel panel) {
        this.panel = panel;
    }

    @Override
    public void mouseUp(MouseEvent e) {
        // false means the dismissal is remembered, unlike the close button.
        panel.dismissCurrent(false);
    }
}
