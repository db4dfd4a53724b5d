package t3.utils.tutorial;

import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;

/**
 * The page stays put: "tutorial:" addresses are the page's interactions (e.g.
 * "tutorial:getstarted"), and other links open in the system browser.
 */
class PageLocationListener extends LocationAdapter {
    static final String SCHEME = "tutorial:";
    final TutorialPage page;

    PageLocationListener(TutorialPage page) {
        this.page = page;
    }

    @Override
    public void changing(LocationEvent event) {
        String location = event.location;
        if (location.startsWith(SCHEME)) {
            // Cancelled so the page stays loaded; the text after the scheme names the interaction,
            // e.g. "getstarted".
            event.doit = false;
            page.handleInteraction(location.substring(SCHEME.length()));
        } else if (location.startsWith("http:") || location.startsWith("https:")) {
            // Only http and https links are handed outside; any other scheme loads in place.
            event.doit = false;
            page.openLink(location);
        }
    }
}
