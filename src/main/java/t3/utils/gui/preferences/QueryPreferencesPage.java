/*
 * Builds the query preferences form, fills it from the stored settings and writes it back when the
 * dialog saves. createContents builds six groups in a fixed top-to-bottom order, then calls
 * loadValues. loadValues fills the combos and the auto-execute box, then calls refreshState.
 * refreshState shows or hides three groups by edition and fills the history size and
 * session-restore box. storeValues calls validate first and saves nothing if the history size is
 * rejected. The defaultsRestored flag decides which store loadValues and refreshState read from.
 */
package t3.utils.gui.preferences;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.LicenseManager;
import t3.utils.FeatureSwitches;
import t3.utils.Platform;
import t3.utils.TriState;
import t3.utils.accessibility.AccessibilityUtil;
import t3.utils.gui.dialogs.preferences.PreferencesEventDispatcher;
import t3.utils.gui.dialogs.preferences.ValidationError;
import t3.utils.settings.AppPreferences;
import t3.utils.settings.EntryOrder;
import t3.utils.ad.options.IdFormat;
import t3.utils.settings.groups.UserSettings;
import t3.utils.widgets.TriStateCheckbox;
import t3.utils.swt.WidgetUtils;
import t3.utils.verify.DigitsOnlyVerifyListener;

/**
 * Preferences page for query defaults: _id type, schema scan order, history size, auto-execute,
 * session restore and the destructive-script warning. Values are written both to AppPreferences
 * and to BehaviorSettings, and read back from BehaviorSettings; after Restore Defaults, which puts
 * back AppPreferences only, they are read from AppPreferences until the dialog closes.
 */
public class QueryPreferencesPage extends t3.utils.gui.dialogs.preferences.TaskRunner {

    /**
     * The label and refreshState's search entry both use this text, so the pair refreshState
     * registers and the one it unregisters carry the same key and the same checkbox.
     */
    public static final String SESSION_RESTORE_TEXT = "Enable session restore";

    /**
     * loadValues sets this combo's selection from the schema scan order, and storeValues reads it
     * back as an EntryOrder.
     */
    private t3.utils.gui.EnumComboBox<t3.utils.settings.EntryOrder> schemaScanOrderCombo;
    private Combo defaultTypeCombo;
    private Text historySizeText;
    private Composite historySizeComposite;
    private Composite sessionRestoreComposite;
    private TriStateCheckbox sessionRestoreCheckbox;
    /**
     * Kept as a field rather than registered when it is built, because refreshState adds or
     * removes this pair from search depending on the edition.
     */
    private Pair<String, Label> historySizeLabelPair;
    private Button autoExecuteCheckbox;
    private Composite autoExecuteComposite;
    private Button showWarningCheckbox;
    /**
     * performDefaults sets this to true, and nothing in this class sets it back. Once true,
     * loadValues and refreshState read from AppPreferences instead of BehaviorSettings and
     * UserSettings.
     */
    private boolean defaultsRestored;

    public QueryPreferencesPage(Composite parent) {
        super(parent);
    }

    @Override
    protected void createContents(Composite parent) {
        // container is the inherited field that refreshState later lays out and redraws.
        container = new Composite(parent, SWT.NONE);
        container.setLayout(t3.utils.widgets.GridLayoutBuilder.fillDefaults()
            .margins(25, 0)
            .spacing(-1, 10)
            .build());
        container.setLayoutData(t3.utils.widgets.GridDataBuilder.fillDefaults()
            .grab(true, false)
            .build());

        // The call order fixes the vertical order of the groups. loadValues must come last because
        // it dereferences the combos, text field and checkboxes these calls create.
        createDefaultTypeGroup();
        createSchemaScanGroup();
        createHistorySizeGroup();
        createAutoExecuteGroup();
        createSessionRestoreGroup();
        createWarningGroup();
        loadValues();
    }

    private void createWarningGroup() {
        Composite composite = new Composite(container, SWT.NONE);
        composite.setLayout(t3.utils.widgets.GridLayoutBuilder.fillDefaults()
            .numColumns(1)
            .equalWidth(false)
            .spacing(5, -1)
            .margins(5, 5)
            .build());

        // This composite gets no layout data of its own. The checkbox starts unchecked until
        // loadValues calls setShowWarning.
        showWarningCheckbox = new Button(composite, SWT.CHECK);
        showWarningCheckbox.setText("Show warning before running scripts containing destructive actions");
    }

    private void createDefaultTypeGroup() {
        Composite composite = new Composite(container, SWT.NONE);
        composite.setLayout(t3.utils.widgets.GridLayoutBuilder.fillDefaults()
            .numColumns(2)
            .equalWidth(false)
            .spacing(5, -1)
            .margins(5, 5)
            .build());
        composite.setLayoutData(t3.utils.widgets.GridDataBuilder.fillDefaults()
            .grab(true, false)
            .build());

        // The label is created inside the supplier, and the supplier returns the label's text with
        // the widget as the search entry's pair.
        registerSearchEntry(() -> {
            Label defaultTypeLabel = new Label(composite, SWT.NONE);
            String text = "Default type for auto-generated document _id:";
            defaultTypeLabel.setText(text);
            return new Pair<>(text, defaultTypeLabel);
        });

        defaultTypeCombo = (Combo) t3.utils.widgets.ToolBarFactory.COMBO.create(composite);
        defaultTypeCombo.setLayoutData(t3.utils.widgets.GridDataBuilder.swtDefaults()
            .align(SWT.FILL, SWT.TOP)
            .grab(true, false)
            .build());
        // The item positions are part of the contract. applyDefaultType maps index 1 to 4 to
        // OBJECT_ID, UUID, STRING_OBJECT_ID and STRING_UUID, and anything else to NONE; loadValues
        // maps the other way. For example, "UUID" at index 2 saves as IdFormat.UUID, so reordering
        // or inserting items means changing both switches.
        defaultTypeCombo.add("None/Empty Document (I will enter the _id myself)");
        defaultTypeCombo.add("ObjectID");
        defaultTypeCombo.add("UUID");
        defaultTypeCombo.add("String of ObjectID");
        defaultTypeCombo.add("String of UUID");
        AccessibilityUtil.addAccessibilityName(defaultTypeCombo, "PREFERENCES_DEFAULT_TYPE_ID_COMBO");
    }

    private void createSchemaScanGroup() {
        Composite composite = new Composite(container, SWT.NONE);
        composite.setLayout(t3.utils.widgets.GridLayoutBuilder.fillDefaults()
            .numColumns(2)
            .equalWidth(false)
            .spacing(5, -1)
            .margins(5, 5)
            .build());
        composite.setLayoutData(t3.utils.widgets.GridDataBuilder.fillDefaults()
            .grab(true, false)
            .build());

        registerSearchEntry(() -> {
            Label schemaScanDefaultOrderLabel = new Label(composite, SWT.NONE);
            String text = "Data for preliminary document set schema scan:";
            schemaScanDefaultOrderLabel.setText(text);
            return new Pair<>(text, schemaScanDefaultOrderLabel);
        });

        // The combo is seeded from AppPreferences, but loadValues later overwrites the selection
        // with the value from BehaviorSettings.
        schemaScanOrderCombo = new t3.utils.gui.EnumComboBox<>(composite,
                new ArrayList<>(Arrays.asList(t3.utils.settings.EntryOrder.values())),
                AppPreferences.getInstance().getEntryOrder(), EntryOrder::toString);
        schemaScanOrderCombo.setLayoutData(t3.utils.widgets.GridDataBuilder.swtDefaults()
            .align(SWT.FILL, SWT.CENTER)
            .grab(false, false)
            .build());
        AccessibilityUtil.addAccessibilityName(schemaScanOrderCombo,
                "PREFERENCES_DEFAULT_SCHEMA_SCAN_ORDER_COMBO");
    }

    private void createHistorySizeGroup() {
        // Held in a field so refreshState can exclude and hide the whole row on Basic and Lite
        // editions.
        historySizeComposite = new Composite(container, SWT.NONE);
        historySizeComposite.setLayout(t3.utils.widgets.GridLayoutBuilder.fillDefaults()
            .numColumns(2)
            .equalWidth(false)
            .spacing(5, -1)
            .margins(5, 5)
            .build());
        historySizeComposite.setLayoutData(t3.utils.widgets.GridDataBuilder.fillDefaults()
            .grab(true, false)
            .build());

        Label historySizeLabel = new Label(historySizeComposite, SWT.NONE);
        String text = "Max number of queries saved in query history:";
        historySizeLabel.setText(text);
        historySizeLabelPair = new Pair<>(text, historySizeLabel);

        historySizeText = (Text) t3.utils.widgets.ToolBarFactory.TEXT.create(historySizeComposite);
        historySizeText.setLayoutData(t3.utils.widgets.GridDataBuilder.swtDefaults()
            .align(SWT.FILL, SWT.TOP)
            .grab(false, false)
            .hint(60, SWT.DEFAULT)
            .build());
        // The field filters keystrokes, but isHistorySizeValid still rejects a value of 0 and a
        // text that parseInteger cannot turn into a number.
        historySizeText.addVerifyListener(new DigitsOnlyVerifyListener());
        AccessibilityUtil.addAccessibilityName(historySizeText, "PREFERENCES_MAX_HISTORY_SIZE_TEXTBOX");
    }

    private void createSessionRestoreGroup() {
        sessionRestoreComposite = new Composite(container, SWT.NONE);
        sessionRestoreComposite.setLayout(t3.utils.widgets.GridLayoutBuilder.fillDefaults()
            .numColumns(1)
            .equalWidth(false)
            .spacing(5, -1)
            .margins(5, 5)
            .build());
        sessionRestoreComposite.setLayoutData(t3.utils.widgets.GridDataBuilder.fillDefaults()
            .grab(true, false)
            .build());

        sessionRestoreCheckbox = new TriStateCheckbox(sessionRestoreComposite);
        // On Linux only, the checkbox gets an extra right margin of 8 pixels; on other platforms
        // it gets 0.
        sessionRestoreCheckbox.setLayout(t3.utils.widgets.GridLayoutBuilder.fillDefaults()
            .margins(0, 0)
            .extendedMargins(0, Platform.isLinux() ? 8 : 0, 0, 0)
            .spacing(0, 0)
            .numColumns(1)
            .build());
        sessionRestoreCheckbox.setLayoutData(t3.utils.widgets.GridDataBuilder.fillDefaults()
            .build());
        sessionRestoreCheckbox.getButton()
            .setText(SESSION_RESTORE_TEXT);
        // Every state change dispatches "onSessionRestoreEnabled" with the checkbox itself as the
        // argument, whatever the new state is.
        sessionRestoreCheckbox.addStateListener(state -> PreferencesEventDispatcher.getInstance().dispatch("onSessionRestoreEnabled", sessionRestoreCheckbox));
    }

    private void createAutoExecuteGroup() {
        autoExecuteComposite = new Composite(container, SWT.NONE);
        autoExecuteComposite.setLayout(t3.utils.widgets.GridLayoutBuilder.fillDefaults()
            .numColumns(1)
            .equalWidth(false)
            .spacing(5, -1)
            .margins(5, 5)
            .build());
        autoExecuteComposite.setLayoutData(t3.utils.widgets.GridDataBuilder.fillDefaults()
            .grab(true, false)
            .build());

        autoExecuteCheckbox = new Button(autoExecuteComposite, SWT.CHECK);
        autoExecuteCheckbox.setLayoutData(t3.utils.widgets.GridDataBuilder.fillDefaults()
            .build());
        autoExecuteCheckbox.setText("Automatically execute the query when opening Collection tab");
    }

    public void refreshState() {
        // Basic and Lite editions hide the history size, session restore and auto-execute groups.
        boolean hideContainer = LicenseManager.isBasicEdition() || LicenseManager.isLiteEdition();
        
        GridData historySizeCompositeData = (GridData) historySizeComposite.getLayoutData();
        // Setting exclude removes the composite from GridLayout's size calculation, and setVisible
        // hides it. Both are needed: without exclude, a hidden group would still leave a blank
        // gap. The layout(true, true) call below applies the change.
        historySizeCompositeData.exclude = hideContainer;
        historySizeComposite.setVisible(!hideContainer);

        GridData sessionRestoreCompositeData = (GridData) sessionRestoreComposite.getLayoutData();
        sessionRestoreCompositeData.exclude = hideContainer;
        sessionRestoreComposite.setVisible(!hideContainer);

        GridData autoExecuteCompositeData = (GridData) autoExecuteComposite.getLayoutData();
        autoExecuteCompositeData.exclude = hideContainer;
        autoExecuteComposite.setVisible(!hideContainer);

        if (!hideContainer) {
            // The history size is filled only when its row is shown. After Restore Defaults it
            // comes from AppPreferences; otherwise it comes from BehaviorSettings.
            historySizeText.setText(Integer.toString(defaultsRestored ? AppPreferences.getInstance().getMaxQueryHistorySize()
                    : t3.utils.settings.groups.BehaviorSettings.getInstance().getMaxQueryHistorySize()));
            registerSearchEntry(() -> historySizeLabelPair);
            registerSearchEntry(() -> new Pair<>(SESSION_RESTORE_TEXT, sessionRestoreCheckbox));
            Boolean saveApplicationState = defaultsRestored ? AppPreferences.getInstance().getSaveApplicationState()
                    : UserSettings.getInstance().getSaveApplicationState();
            // No stored choice yet: check the box when the session restore feature is available
            if (saveApplicationState == null && LicenseManager.hasFeature(FeatureSwitches.SESSION_RESTORE)) {
                sessionRestoreCheckbox.setState(TriState.TRUE);
            } else {
                sessionRestoreCheckbox.setState(TriState.fromBoolean(saveApplicationState));
            }
        } else {
            unregisterSearchEntry(() -> historySizeLabelPair);
            unregisterSearchEntry(() -> new Pair<>(SESSION_RESTORE_TEXT, sessionRestoreCheckbox));
        }

        // This only disables the field. isHistorySizeEditable checks the edition and disposal, not
        // this enabled state.
        if (!LicenseManager.hasFeature(FeatureSwitches.SAVED_QUERIES_AND_HISTORY)) {
            historySizeText.setEnabled(false);
        }

        // The layout is recomputed recursively so that changes to the exclude flags take effect
        // immediately.
        container.layout(true, true);
        container.redraw();
    }

    @Override
    public ValidationError validate() {
        return getHistorySizeError();
    }

    private ValidationError getHistorySizeError() {
        // The history size is checked only when the field is editable, so Basic and Lite editions
        // always pass. When it fails, the returned error carries a callback that puts focus back
        // in the text field.
        if (isHistorySizeEditable() && !isHistorySizeValid()) {
            return new ValidationError("Invalid History Size",
                    "History size must be an integer in the range: 0 < size ≤ 2147483647",
                    () -> historySizeText.setFocus());
        }
        return null;
    }

    private boolean isHistorySizeValid() {
        Integer n = WidgetUtils.parseInteger(historySizeText);
        // For example, "0" parses to 0 and fails, "50" passes, and a text that fails to parse
        // gives null and fails.
        return n != null && n > 0;
    }

    @Override
    public void storeValues() {
        // Any validation error stops the whole save. For example, a history size of "0" means the
        // default type, scan order, auto-execute, warning and session restore settings are not
        // written either.
        if (validate() != null) {
            return;
        }

        // Each setting is written to both AppPreferences and BehaviorSettings, except that session
        // restore goes to UserSettings and the warning goes to BehaviorSettings only.
        saveHistorySize();
        applyDefaultType();
        EntryOrder entryOrder = schemaScanOrderCombo.getSelectedValue();
        AppPreferences.getInstance().setEntryOrder(entryOrder);
        t3.utils.settings.groups.BehaviorSettings.getInstance().setSchemaScanOrder(entryOrder);
        AppPreferences.getInstance().setAutoExecute(autoExecuteCheckbox.getSelection());
        t3.utils.settings.groups.BehaviorSettings.getInstance().setAutoRunDefaultCollectionQuery(autoExecuteCheckbox.getSelection());
        // If the checkbox has been disposed, isShowWarning returns false, so false is stored here.
        t3.utils.settings.groups.BehaviorSettings.getInstance().setEnableDestructiveCommandWarning(isShowWarning());
        // Session restore is saved only on editions where refreshState shows its group, so a Basic
        // or Lite save leaves the stored value untouched.
        if (!LicenseManager.isBasicEdition() && !LicenseManager.isLiteEdition()) {
            Boolean sessionRestore = sessionRestoreCheckbox.getState().toBoolean();
            AppPreferences.getInstance().setSessionRestore(sessionRestore);
            UserSettings.getInstance().setSaveApplicationState(sessionRestore);
        }
    }

    private void applyDefaultType() {
        // A selection index of -1 (nothing selected) falls to the default branch and saves NONE,
        // the same as index 0.
        IdFormat format = switch (defaultTypeCombo.getSelectionIndex()) {
            case 1 -> IdFormat.OBJECT_ID;
            case 2 -> IdFormat.UUID;
            case 3 -> IdFormat.STRING_OBJECT_ID;
            case 4 -> IdFormat.STRING_UUID;
            default -> IdFormat.NONE;
        };
        AppPreferences.getInstance().setIdFormat(format);
        t3.utils.settings.groups.BehaviorSettings.getInstance().setDocumentIdDefaultType(format);
    }

    private void saveHistorySize() {
        // This repeats the edition and validity checks from storeValues, so the parse that follows
        // cannot produce null on this path.
        if (isHistorySizeEditable() && isHistorySizeValid()) {
            Integer historySize = WidgetUtils.parseInteger(historySizeText);
            AppPreferences.getInstance().setHistorySize(historySize);
            t3.utils.settings.groups.BehaviorSettings.getInstance().setMaxQueryHistorySize(historySize);
        }
    }

    private boolean isHistorySizeEditable() {
        return !LicenseManager.isBasicEdition()
        && !LicenseManager.isLiteEdition()
        && historySizeText != null && !historySizeText.isDisposed();
    }

    public void setShowWarning(boolean value) {
        // These accessors skip a disposed or missing checkbox: the setter does nothing, and the
        // getter reports false.
        if (WidgetUtils.isAlive(showWarningCheckbox)) {
            showWarningCheckbox.setSelection(value);
        }
    }

    public boolean isShowWarning() {
        if (WidgetUtils.isAlive(showWarningCheckbox)) {
            return showWarningCheckbox.getSelection();
        }

        return false;
    }

    @Override
    protected void loadValues() {
        // After Restore Defaults, the id type, scan order and auto-execute values come from
        // AppPreferences; otherwise they come from BehaviorSettings.
        IdFormat idFormat = defaultsRestored ? AppPreferences.getInstance().getDocumentIdDefaultType()
                : t3.utils.settings.groups.BehaviorSettings.getInstance().getDocumentIdDefaultType();
        // This is the inverse of the mapping in applyDefaultType. The switch expression has no
        // default, so it must name every IdFormat constant.
        int idx = switch (idFormat) {
            case OBJECT_ID -> 1;
            case UUID -> 2;
            case STRING_OBJECT_ID -> 3;
            case STRING_UUID -> 4;
            case NONE -> 0;
        };
        defaultTypeCombo.select(idx);
        schemaScanOrderCombo.setSelectedValue(defaultsRestored ? AppPreferences.getInstance().getSchemaScanOrder()
                : t3.utils.settings.groups.BehaviorSettings.getInstance().getSchemaScanOrder());
        autoExecuteCheckbox.setSelection(defaultsRestored ? AppPreferences.getInstance().isAutoRunDefaultCollectionQuery()
                : t3.utils.settings.groups.BehaviorSettings.getInstance().isAutoRunDefaultCollectionQuery());
        // The edition-dependent widgets are refreshed after the combos. The warning checkbox
        // always reads BehaviorSettings, even after Restore Defaults.
        refreshState();
        setShowWarning(t3.utils.settings.groups.BehaviorSettings.getInstance().isEnableDestructiveCommandWarning());
    }

    @Override
    public void reload() {
        loadValues();
    }

    @Override
    public void performDefaults() {
        // The flag is set before the inherited call, so any reload that call triggers already
        // reads from AppPreferences.
        defaultsRestored = true;
        super.performDefaults();
    }
}
