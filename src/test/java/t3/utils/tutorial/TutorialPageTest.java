/*
 * Opens the real main window, starts the tutorial from the first item of the Help menu, and checks
 * the page shown in its Browser by running jQuery through evaluate. The page loads and answers
 * asynchronously, so every check first waits on the SWT event loop through pump. The test then
 * checks that leaving the page is refused, and that unticking the box clears the onboarding flag.
 * Last, it checks that the start button closes the tab.
 */
package t3.utils.tutorial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.jupiter.api.Test;

import t3.dataman.gui.AppWindow;
import t3.utils.settings.groups.UserSettings;
import t3.utils.widgets.tabs.PanelTab;

class TutorialPageTest {

    private final Display display = Display.getDefault();

    @Test
    void helpGettingStartedShowsTheTutorialAndItsButtonsAnswer() {
        AppWindow window = new AppWindow(display);
        try {
            window.open();
            // Gives the flag a known starting value: the box is expected to start ticked, and once
            // unticked the flag must read false.
            UserSettings.getInstance().setHasFinishedOnboarding(true);
            Menu help = null;
            for (MenuItem item : window.getShell().getMenuBar().getItems()) {
                // The '&' is SWT's mnemonic marker, so it is part of the text compared; with no
                // match, help stays null and the next call fails the test.
                if ("&Help".equals(item.getText())) {
                    help = item.getMenu();
                }
            }
            help.getItem(0).notifyListeners(SWT.Selection, null);
            PanelTab[] tabs = window.getEditorTabs().getTabs();
            // The tutorial is expected as the newest tab, last in the list; the cast fails if
            // another panel is there.
            TutorialPage page = (TutorialPage) tabs[tabs.length - 1].getPanel();
            Browser browser = (Browser) page.getChildren()[1];

            // While the page or jQuery is not ready, evaluate gives null, so the condition just
            // stays false until three steps show or 15 seconds pass.
            pump(() -> "3".equals(evaluate(browser, "return '' + $('#steps li').length;")));
            assertEquals("Getting started", evaluate(browser, "return $('#title').text();"));
            assertEquals("Connect", evaluate(browser, "return $('#steps h3').first().text();"));
            assertEquals("true", evaluate(browser, "return '' + $('#dontshow').prop('checked');"));

            browser.execute("window.location.href = 'https://example.org/';");
            // A condition that is never true simply runs the event loop for 500 ms, giving the
            // navigation time to happen before the address is read.
            pump(() -> false, 500);
            assertEquals("about:blank", browser.getUrl());

            browser.execute("$('#dontshow').prop('checked', false).trigger('change');");
            pump(() -> false, 500);
            browser.execute("$('#getstarted').click();");
            pump(page::isDisposed);
            assertTrue(page.isDisposed());
            // One tab fewer than before shows the tab itself was removed, not only its panel
            // disposed.
            assertEquals(tabs.length - 1, window.getEditorTabs().getTabs().length);
            assertFalse(UserSettings.getInstance().hasFinishedOnboarding());
        } finally {
            window.getShell().dispose();
        }
    }

    private static String evaluate(Browser browser, String script) {
        // SWT's evaluate returns the value of a return statement in the script; the catch turns a
        // script error into null instead of an SWT exception.
        Object value = browser.evaluate("try { " + script + " } catch (e) { return null; }");
        // Values come back as String, Boolean, Double or array, so the scripts build strings with
        // '' + to make the comparisons exact.
        return value == null ? null : value.toString();
    }

    private void pump(BooleanSupplier done) {
        pump(done, 15000);
    }

    private void pump(BooleanSupplier done, long millis) {
        t3.utils.EventLoop.runUntil(done, millis);
    }
}
