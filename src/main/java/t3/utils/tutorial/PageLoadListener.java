package t3.utils.tutorial;

import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;

/**
 * Once the page has loaded, fills in its origin, title, subtitle, video, steps, button and
 * checkbox.
 */
class PageLoadListener extends ProgressAdapter {
    final TutorialPage page;

    PageLoadListener(TutorialPage page) {
        this.page = page;
    }

    @Override
    public void completed(ProgressEvent event) {
        // All fill-ins go into one script, run on every completed load; the append order is the
        // order they run in.
        StringBuilder sb = new StringBuilder();
        page.appendOrigin(sb);
        page.appendTitle(sb);
        page.appendSubtitle(sb);
        page.appendVideo(sb);
        page.appendSteps(sb);
        page.appendCloseButton(sb);
        page.appendCheckbox(sb);
        page.runScript(sb.toString());
    }
}
