package t3.utils.tutorial;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

/**
 * On Windows, a resize of the page also makes its browser visible again in case it was hidden for
 * dark mode.
 */
class PageResizeListener extends ControlAdapter {
    final TutorialPage tutorialPage;
    final Browser browser;

    PageResizeListener(TutorialPage tutorialPage, Browser browser) {
        this.tutorialPage = tutorialPage;
        this.browser = browser;
    }

    @Override
    public void controlResized(ControlEvent event) {
        // No platform or hidden check: every resize makes the browser visible.
        browser.setVisible(true);
    }
}
