package t3.utils.tutorial;

import org.eclipse.swt.custom.CTabItem;

import t3.utils.settings.groups.UserSettings;
import t3.utils.widgets.tabs.TabHost;

/**
 * The tutorial page in a tab of the main window's editor area. Its "don't show again" choice is
 * the user's onboarding state: the program opens the tutorial at start until onboarding is done.
 */
public class TutorialTab implements TutorialHost {
    private CTabItem item;

    /** Throws an SWTError when the embedded browser cannot start. */
    public static TutorialPage open(TabHost tabs, String origin) {
        // The host exists before the page, which is given it; its tab item is assigned only after
        // addTab.
        TutorialTab host = new TutorialTab();
        TutorialPage page = TutorialPage.create(tabs, host, "Getting started")
                .subtitle("Three steps from a connection to your data")
                .origin(origin)
                .step(TutorialPage.createStep("Connect",
                        "File &gt; Connect... opens the Connection Manager: add a connection to your MongoDB server and connect."))
                .step(TutorialPage.createStep("Query",
                        "File &gt; Open Collection... shows the documents of a collection, File &gt; IntelliShell runs"
                                + " <a href=\"https://www.mongodb.com/docs/manual/crud/\">MongoDB queries</a>."))
                .step(TutorialPage.createStep("Import",
                        "Edit &gt; Import... brings JSON, CSV and BSON files into a collection."))
                .build();
        // dispose relies on item, which is assigned only here.
        host.item = tabs.addTab("Getting Started", page).getItem();
        return page;
    }

    @Override
    public void saveTutorialDontShowAgain(boolean dontShowAgain) {
        // Checking "don't show again" marks onboarding as done, so the tutorial no longer opens at
        // start; unchecking marks it not done.
        UserSettings.getInstance().setHasFinishedOnboarding(dontShowAgain);
    }

    @Override
    public void dispose() {
        // The tab item may already be disposed, e.g. closed from the tab strip.
        if (!item.isDisposed()) {
            item.dispose();
        }
    }
}
