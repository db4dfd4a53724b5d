/*
 * Resize handler for the tutorial browser: any resize makes the browser visible. TutorialPage
 * registers it on Windows, where the browser may start hidden in dark theme.
 */
package t3.utils.tutorial;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

class BrowserResizeListener extends ControlAdapter {
    final TutorialPage tutorialPage;
    final Browser browser;

    BrowserResizeListener(TutorialPage tutorialPage, Browser browser) {
        this.tutorialPage = tutorialPage;
        this.browser = browser;
    }

    public void controlResized(ControlEvent event) {
        browser.setVisible(true);
    }
}
