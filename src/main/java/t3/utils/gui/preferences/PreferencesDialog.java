/*
 * The Preferences dialog. It takes a map snapshot of AppPreferences, builds a search field, a page
 * list and a stacked page area, creates a holder and a TaskRunner for every PreferencePage,
 * filters the list and shows the initial page. showPage builds a page's controls on demand and
 * raises its holder. okPressed validates each page whose isCreated is true, in enum order; on the
 * first error it shows that page and stops, otherwise it saves those pages and the preferences and
 * sets stored. close reloads the snapshot unless stored is set.
 */
package t3.utils.gui.preferences;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.accessibility.AccessibilityUtil;
import t3.utils.gui.dialogs.preferences.TaskRunner;
import t3.utils.gui.dialogs.preferences.ValidationError;
import t3.utils.settings.AppPreferences;

/**
 * The Preferences dialog: a searchable page list on the left, the chosen page on the right. OK
 * stores every page that was opened (after each has passed its check), Cancel stores nothing (and
 * takes back a Restore Defaults), and Restore Defaults acts on the page shown.
 */
public class PreferencesDialog extends Dialog {

    /**
     * Adding 1 to CLIENT_ID keeps the button id clear of JFace's standard ids.
     */
    private static final int RESTORE_DEFAULTS_ID = IDialogConstants.CLIENT_ID + 1;

    private PreferencePage initialPage;
    /**
     * EnumMap iterates in declaration order, so listing, validation and saving all follow
     * PreferencePage's order.
     */
    private final Map<PreferencePage, TaskRunner> pages = new EnumMap<>(PreferencePage.class);
    private final Map<PreferencePage, Composite> holders = new EnumMap<>(PreferencePage.class);
    /**
     * Index i in pageList is the page at shown.get(i); filterPages rebuilds both together.
     */
    private final java.util.List<PreferencePage> shown = new ArrayList<>();
    private List pageList;
    private Text searchText;
    private Composite pageArea;
    private StackLayout pageStack;
    private PreferencePage current;
    /** The preferences as they were at open; a dialog closed without OK puts them back. */
    private Map preferencesAtOpen;
    /**
     * Set only after a successful OK, so close then skips restoring the snapshot.
     */
    private boolean stored;

    public PreferencesDialog(Shell parentShell, PreferencePage initialPage) {
        super(parentShell);
        this.initialPage = initialPage;
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    /** Opens the dialog on the given page. */
    public static int open(Shell shell, PreferencePage page) {
        return new PreferencesDialog(shell, page).open();
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Preferences");
    }

    @Override
    protected Point getInitialSize() {
        return new Point(900, 650);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // The snapshot is taken before any page is built, so it reflects the preferences at open.
        preferencesAtOpen = AppPreferences.getInstance().toMap();
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));

        Composite left = new Composite(area, SWT.NONE);
        left.setLayout(new GridLayout(1, false));
        left.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
        searchText = new Text(left, SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
        searchText.setMessage("Search");
        searchText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Every edit of the search text re-filters the list.
        searchText.addModifyListener(e -> filterPages());
        pageList = new List(left, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
        GridData listData = new GridData(SWT.FILL, SWT.FILL, true, true);
        listData.widthHint = 180;
        pageList.setLayoutData(listData);
        pageList.addListener(SWT.Selection, e -> {
            int index = pageList.getSelectionIndex();
            if (index >= 0) {
                showPage(shown.get(index));
            }
        });

        pageArea = new Composite(area, SWT.NONE);
        pageArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        pageStack = new StackLayout();
        pageArea.setLayout(pageStack);

        // Every page is made (not yet built) up front, so the search can look into pages that
        // were never shown once they are built.
        for (PreferencePage page : PreferencePage.values()) {
            Composite holder = new Composite(pageArea, SWT.NONE);
            holder.setLayout(new GridLayout(1, false));
            holders.put(page, holder);
            // create only makes the runner in its holder; its controls are built later by
            // createControl in showPage.
            pages.put(page, page.create(holder));
        }
        // The search is still empty here, so every page is listed and shown.get(0) exists.
        filterPages();
        // With no initial page, the first listed page, Query, is shown.
        showPage(initialPage != null ? initialPage : shown.get(0));
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        Button restore = createButton(parent, RESTORE_DEFAULTS_ID, "Restore Defaults", false);
        restore.addSelectionListener(new ActionSelectionAdapter(this));
        super.createButtonsForButtonBar(parent);
        // Maps index 0 to the OK button and any other index to Cancel.
        AccessibilityUtil.addDialogButtonNames(i -> getButton((Integer) i == 0 ? IDialogConstants.OK_ID : IDialogConstants.CANCEL_ID));
    }

    private void filterPages() {
        // Titles are matched without regard to case, so "font" finds "Fonts"; runner.matches can
        // list a page on its content too.
        String search = searchText.getText().trim();
        shown.clear();
        pageList.removeAll();
        for (PreferencePage page : pages.keySet()) {
            TaskRunner runner = pages.get(page);
            if (search.isEmpty() || page.getTitle().toLowerCase().contains(search.toLowerCase())
                    || runner.matches(search)) {
                shown.add(page);
                pageList.add(page.getTitle());
            }
        }
        // When the shown page is filtered out, it stays on screen but nothing is selected in the
        // list.
        if (current != null && shown.contains(current)) {
            pageList.setSelection(shown.indexOf(current));
        }
    }

    void showPage(PreferencePage page) {
        current = page;
        // Only showPage calls createControl here, so a page that is never shown stays unbuilt and
        // OK skips it.
        pages.get(page).createControl();
        Composite holder = holders.get(page);
        // StackLayout shows only topControl; laying out the holder and the area makes the switch
        // and its sizes take effect.
        pageStack.topControl = holder;
        holder.layout(true, true);
        pageArea.layout(true, true);
        if (shown.contains(page)) {
            pageList.setSelection(shown.indexOf(page));
        }
    }

    PreferencePage getCurrentPage() {
        return current;
    }

    /** Restore Defaults: the shown page puts back its defaults. */
    void restoreDefaults() {
        // current is null only before the first showPage.
        if (current != null) {
            pages.get(current).performDefaults();
        }
    }

    @Override
    protected void okPressed() {
        // Pages are first collected, so nothing is saved unless every built page passes validate.
        java.util.List<TaskRunner> built = new ArrayList<>();
        for (Map.Entry<PreferencePage, TaskRunner> entry : pages.entrySet()) {
            TaskRunner page = entry.getValue();
            if (!page.isCreated()) {
                continue;
            }
            ValidationError error = page.validate();
            if (error != null) {
                // The failing page is brought to the front before the error box, and focus then
                // goes to the offending control.
                showPage(entry.getKey());
                MessageDialog.openError(getShell(), error.getTitle(), error.getMessage());
                error.focus();
                return;
            }
            built.add(page);
        }
        built.forEach(TaskRunner::save);
        // The pages save into the settings objects first, and then AppPreferences stores them all.
        AppPreferences.getInstance().save();
        stored = true;
        super.okPressed();
    }

    @Override
    public boolean close() {
        // Cancel, Escape and closing the window all come here; super.okPressed also does, but
        // stored is already true then. preferencesAtOpen is null if the dialog area was never
        // created.
        if (!stored && preferencesAtOpen != null) {
            // Reloading the snapshot also undoes any Restore Defaults done while the dialog was
            // open.
            AppPreferences.getInstance().loadFromMap(preferencesAtOpen);
        }
        return super.close();
    }
}
