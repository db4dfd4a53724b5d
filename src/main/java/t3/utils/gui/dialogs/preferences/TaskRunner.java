package t3.utils.gui.dialogs.preferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Composite;

import t3.utils.settings.AppPreferences;
import t3.utils.settings.migration.PreferencesReset;

/**
 * Base of every Preferences page. A page builds its controls in createContents when the dialog
 * first shows it, registers the labelled controls the dialog's search finds (register,
 * registerSearchEntry and run are one call under the names the pages use), and stores its values
 * when the dialog's OK is pressed.
 */
public abstract class TaskRunner {

    /** The dialog's page area; the page's own composite is made inside it. */
    protected final Composite parent;
    /** The page's top composite, under the name each page uses. */
    protected Composite root;
    /**
     * The top composite for pages that name it container; getControl falls back to it only when
     * root is unset.
     */
    protected Composite container;

    /**
     * Pairs of search text and control, in registration order; an equal pair is held only once.
     */
    private final List<Pair<String, ?>> searchEntries = new ArrayList<>();
    /**
     * Set by the first createControl call even when the page had already built itself, so
     * createContents runs at most once.
     */
    private boolean created;

    protected TaskRunner(Composite parent) {
        this.parent = parent;
    }

    protected abstract void createContents(Composite parent);

    /** Builds the page once (unless it built itself when made); later calls do nothing. */
    public final void createControl() {
        if (!created) {
            created = true;
            // A page that made its composite in its constructor is not built a second time.
            if (getControl() == null) {
                createContents(parent);
            }
        }
    }

    public final boolean isCreated() {
        return created;
    }

    /** The page's top composite, once built. */
    public final Composite getControl() {
        return root != null ? root : container;
    }

    /** Runs the supplier now and keeps the (text, control) pair it gives for the search. */
    public Object register(Supplier supplier) {
        Object entry = supplier.get();
        // Only Pair results are kept for the search; anything else is still returned to the caller
        // unchanged.
        if (entry instanceof Pair pair && !searchEntries.contains(pair)) {
            searchEntries.add(pair);
        }
        return entry;
    }

    public Object registerSearchEntry(Supplier supplier) {
        return register(supplier);
    }

    public Object run(Supplier supplier) {
        return register(supplier);
    }

    public void unregisterSearchEntry(Supplier supplier) {
        // The supplier is run again and removal goes by equality, so it must give a pair equal to
        // the registered one.
        searchEntries.remove(supplier.get());
    }

    /** Whether a registered text of this page holds the search text (ignoring case). */
    public boolean matches(String search) {
        // Locale.ROOT keeps case folding the same under every default locale. Entries with a null
        // text never match, and an empty search matches any page with a non-null text.
        String needle = search.toLowerCase(Locale.ROOT);
        return searchEntries.stream().anyMatch(e -> e.getKey() != null && e.getKey().toLowerCase(Locale.ROOT).contains(needle));
    }

    /** Null when the values on the page can be stored. */
    public ValidationError validate() {
        return null;
    }

    /** Called by the dialog's OK for a built page whose values passed validate. */
    public final void save() {
        storeValues();
        applyChanges();
    }

    protected void storeValues() {
    }

    protected void applyChanges() {
    }

    protected void loadValues() {
    }

    public void reload() {
        loadValues();
    }

    /** Restore Defaults: the registered preferences get their default values back. */
    public void performDefaults() {
        // The reset works on the shared AppPreferences instance; reload then lets the page show
        // the reset values, and afterDefaults runs last.
        PreferencesReset.resetPreferences(AppPreferences.getInstance());
        reload();
        afterDefaults();
    }

    protected void afterDefaults() {
    }
}
