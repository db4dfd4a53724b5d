/*
 * An SWT panel that hosts an AI chat assistant. It stacks a header (title, settings, pop-out and
 * close buttons), a chat panel, a source panel listing the collections to query, and a question
 * panel. Scanning each source collection yields a CollectionInfo of typed fields, kept in
 * promptDataList and in promptDataByKey, and ensurePromptData turns these into a PromptContext. A
 * question runs askQuestion, then an optional scan, then sendQuestion, which builds the system
 * prompt, and then askProvider, which calls the provider on a worker thread and posts the result
 * back to the UI thread. buildState saves the draft question, prompt context, chat history,
 * conversation id, database and collections, and the state constructor reads them back.
 */
package t3.dataman.gui.aihelp;

import com.azure.ai.openai.models.ChatRequestSystemMessage;

import java.io.UncheckedIOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.jetbrains.annotations.NotNull;
import org.pmw.tinylog.Logger;

import t3.dataman.gui.AppWindow;
import t3.dataman.gui.aihelper.AiHelperUtils;
import t3.dataman.gui.aihelper.ThemeColors;
import t3.dataman.gui.ai.AiChatProvider;
import t3.dataman.gui.ai.DirectApiBot;
import t3.dataman.gui.ai.LangChainBot;
import t3.dataman.gui.prompt.ChatEntry;
import t3.dataman.gui.prompt.ChatMessages;
import t3.dataman.gui.prompt.CollectionInfo;
import t3.dataman.gui.prompt.DbConnection;
import t3.dataman.gui.prompt.FieldInfo;
import t3.dataman.gui.prompt.PromptContext;
import t3.dataman.gui.query.QueryRequest;
import t3.utils.FeatureFlags;
import t3.utils.FeatureSwitches;
import t3.utils.LicenseManager;
import t3.utils.NamedThread;
import t3.utils.analytics.EventDispatcher;
import app.utils.connman.ConnectionInfo;
import app.utils.document.DocumentSchema;
import app.utils.document.FieldType;
import app.utils.document.SchemaField;
import t3.utils.export.Described;
import t3.utils.export.SqlColumnMapping;
import t3.utils.export.source.CollectionScanner;
import t3.utils.export.source.ExportConnection;
import t3.utils.gui.ColorUtil;
import t3.utils.gui.images.ImageLoader;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.gui.preferences.PreferencesDialog;
import t3.utils.gui.preferences.PreferencePage;
import t3.utils.gui.images.ImageName;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.query.model.container.ContainerQueryInfo;
import t3.utils.settings.AppPreferences;
import t3.utils.settings.groups.AiSettings;
import t3.utils.settings.groups.ProxySettings;
import t3.utils.state.ComponentState;
import t3.utils.state.StateParams;
import t3.utils.state.StatefulComponent;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.PaintUtil;
import t3.utils.swt.StyledStrings;
import t3.utils.widgets.ToolBarFactory;

public class AiHelpComposite extends org.eclipse.swt.widgets.Composite implements StatefulComponent {
    public static final String PROXY_HINT = "To continue, please review and correct your proxy settings and AI Helper configuration.";
    private static final String AI_HELPER_TITLE = "AI Helper";
    private static final String COMPOSITE_NAME = "AiHelpComposite";
    protected final Cursor handCursor = Display.getDefault().getSystemCursor(SWT.CURSOR_HAND);
    private final AiHelperPanel chatPanel;
    private final SourcePanel sourcePanel;
    private final QuestionPanel questionPanel;
    private final Composite contentArea;
    /**
     * Keyed by the DbConnection of a scanned collection and holds the latest CollectionInfo for
     * it; a rescan reads the old entry to carry field selections over, and openPromptDataDialog
     * refuses to open while it is empty.
     */
    final Map promptDataByKey = new HashMap<>();
    private final Object caller;
    /**
     * Null until restored, set by setSource, or filled in by scanCollection from the current
     * connection's uuid.
     */
    UUID conversationId = null;
    /**
     * Written by the worker thread in askProvider and read by showAnswer once it runs on the UI
     * thread.
     */
    String answer;
    Consumer callback;
    Runnable onClose;
    private ConnectionInfo currentConnection = null;
    private ToolBar toolBar;
    private Label titleLabel;
    private ToolItem popToolItem;
    private ToolItem closeToolItem;
    /**
     * One CollectionInfo per scanned collection; needsScan and warnIfUnscanned match export
     * connections against it. scanAllCollections swaps in a new list, so code must not hold on to
     * an old reference.
     */
    private List promptDataList = new ArrayList<>();
    private PopOutHandler popOutHandler;
    private boolean poppedOut = false;
    AiChatProvider llmService;
    PromptContext promptData;
    /**
     * Set when promptDataList is replaced, so the next ensurePromptData builds a fresh
     * PromptContext instead of reusing one made from the old list.
     */
    private boolean promptDataStale = false;

    /**
     * Restores a saved instance: the public constructor runs first so every panel exists before
     * the saved values are pushed into them.
     */
    AiHelpComposite(AiHelperState state, StateParams params) {
        this((Composite) params.get("parent"),
                (Consumer) params.get("callback"),
                (Runnable) params.get("onClose"),
                params.get("caller")
        );

        final var question = (String) state.get("question");

        if (StringUtils.isNotBlank(question)) {
            questionPanel.setQuestion(question);
        }
        else {
            questionPanel.resetQuestion();
        }

        // Restores the id even when it is null; the same id is then used as the connection id of
        // each rebuilt ExportConnection.
        conversationId = (UUID) state.get("uuid");
        sourcePanel.setConversationId(conversationId);
        final var database = (String) state.get("database");

        // buildState writes "database" and "collections" together, so the collections list is
        // present whenever a database was saved.
        if (database != null) {
            final var collections = (List<String>) state.get("collections");

            collections.forEach(coll ->
                    sourcePanel.getExportConnections().add(new ExportConnection(conversationId, database, coll))
            );
        }

        runDeferred(() -> {
            final var conversations = (List<Map<String, Object>>) state.get("conversations");

            if (null != conversations) {
                final var items = conversations.stream()
                        .map(ChatEntry::fromMap)
                        .toList();

                chatPanel.addMessages(items);
            }
        });

        final var promptDataInfo = (Map<String, Object>) state.get("promptDataInfo");

        // The restored context is kept as promptData and also unpacked into the list and map, so a
        // later scan can copy its saved field selections onto the new CollectionInfo for the same
        // connection.
        if (null != promptDataInfo && !promptDataInfo.isEmpty()) {
            promptData = PromptContext.fromMap(promptDataInfo);
            promptDataList.addAll(promptData.getSourceInfos());
            promptDataList.forEach(info -> promptDataByKey.put(((CollectionInfo) info).getConnection(), info));
        }

        // With auto-scan on, the restored collections are scanned again; that replaces
        // promptDataList and marks promptData stale, while the selections survive through
        // promptDataByKey.
        if (AppPreferences.getInstance().isAutoScanEnabled()) {
            scanAllCollections();
        }

        sourcePanel.refreshSource();
    }

    /**
     * Order matters here: the provider is built before the panels, the header exists before the
     * chat panel so it sits above it in the one-column grid, and reloadSettings runs last because
     * it calls into questionPanel.
     */
    public AiHelpComposite(Composite parent, Consumer callback, Runnable onClose, Object caller) {
        super(parent, SWT.NONE);
        addPaintListener(event -> PaintUtil.drawBorder(event.gc, this,
                Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY))));
        this.callback = callback;
        this.onClose = onClose;
        this.caller = caller;
        initService();
        setLayout(GridLayoutBuilder.compact().numColumns(1).margins(1, 1).spacing(0, 0).build());
        setLayoutData(GridDataBuilder.compact().grab(true, true).build());

        contentArea = new Composite(this, SWT.NONE);
        contentArea.setLayout(GridLayoutBuilder.compact().numColumns(1).spacing(0, 0).build());
        contentArea.setLayoutData(GridDataBuilder.compact().grab(true, true).build());
        createHeader();

        chatPanel = new AiHelperPanel(contentArea, this::notifyStateChanged, callback, caller);
        chatPanel.setLayout(GridLayoutBuilder.compact().build());
        chatPanel.setLayoutData(GridDataBuilder.compact().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        chatPanel.refreshScroll(false);
        PaintUtil.styleComposite(contentArea);

        sourcePanel = createSourcePanel();
        sourcePanel.setLayout(GridLayoutBuilder.compact().extendedMargins(-1, -1, -1, -5).build());
        sourcePanel.setLayoutData(GridDataBuilder.compact().align(SWT.FILL, SWT.END).grab(true, false).build());

        questionPanel = createQuestionPanel();
        questionPanel.setLayout(GridLayoutBuilder.compact().build());
        questionPanel.setLayoutData(GridDataBuilder.compact().align(SWT.FILL, SWT.FILL).grab(true, false).build());

        // Either settings group rebuilds the provider and refreshes the chat and question panels;
        // only the AI settings listener catches and logs exceptions so they do not escape the
        // listener.
        ProxySettings.getInstance().addChangeListener(e -> {
            reloadSettings();
            refreshPanels();
        }, this);

        AiSettings.getInstance().addChangeListener(e -> {
            try {
                reloadSettings();
                refreshPanels();
            }
            catch (Exception ex) {
                Logger.error("Exception during execution of property change listener of AISettingsStore");
                Logger.error(ex);
            }
        }, this);
        reloadSettings();
    }

    /**
     * Returns an instance restored from saved state when one matches these parameters, or a newly
     * built one; either is registered for state tracking, so its state is kept when it is closed.
     */
    public static AiHelpComposite getOrCreate(org.eclipse.swt.widgets.Composite parent, Consumer callback, Runnable onClose, Object caller) {
        StateParams params = new StateParams("parent", parent, "callback", callback, "onClose", onClose, "caller", caller);
        AiHelpComposite inst = (AiHelpComposite) StatefulComponent.findRestored(AiHelpComposite.class, params);

        if (inst == null) {
            inst = new AiHelpComposite(parent, callback, onClose, caller);
        }
        inst.registerState();
        return inst;
    }

    public static String getSubordinateStateKey() {
        return "aiHelpComposite";
    }

    /**
     * Replaces llmService on every call; reloadSettings calls this, so each settings change
     * discards the previous provider instance.
     */
    private void initService() {
        final var cfg = AiSettings.getInstance();

        // The LangChain client is used only when the migration flag is on and the licence includes
        // AI Helper Plus. Tools are then enabled only while AiHelperUtils reports Plus as
        // enabled. In every other case the direct API client is used.
        if (FeatureFlags.AI_HELPER_LANGCHAIN4J_MIGRATION.isEnabled() && LicenseManager.hasFeature(FeatureSwitches.AI_HELPER_PLUS)) {
            llmService = new LangChainBot(cfg);
            llmService.setToolsEnabled(AiHelperUtils.isAiHelperPlusEnabled());
        }
        else {
            llmService = new DirectApiBot(cfg);
        }
    }

    /**
     * currentConnection is still null when this runs from the constructor. The last lambda runs on
     * a source change: it writes the source line into the chat, rescans when auto-scan is on, and
     * reports the state change.
     */
    private SourcePanel createSourcePanel() {
        return new SourcePanel(contentArea, caller, currentConnection, this::notifyStateChanged, () -> {
            updateSourceLabel();
            if (AppPreferences.getInstance().isAutoScanEnabled()) {
                scanAllCollections();
            }
            notifyStateChanged();
        });
    }

    /**
     * Adds the button at the end of the toolbar, which is why onPoppedIn can recreate it and still
     * have it appear after the pop button.
     */
    private void addCloseButton(ToolBar bar) {
        closeToolItem = new ToolItem(bar, SWT.PUSH);
        closeToolItem.setImage(ImageLoader.getImage(ThemeManager.INSTANCE.getIconPath() + "Close.png"));
        closeToolItem.addListener(SWT.Selection, event -> onClose.run());
    }

    /**
     * onPoppedOut sets poppedOut to true and onPoppedIn sets it to false. The click handler reads this flag
     * to choose the next action, so these assignments must stay as they are.
     */
    private void onPoppedOut() {
        poppedOut = true;
        popToolItem.setImage(ImageLoader.getImage(ImageName.TabPopIn));
        popToolItem.setToolTipText("Pop in");

        // The close button is disposed here and recreated by onPoppedIn, so the check avoids disposing
        // a tool item that is already gone.
        if (!PaintUtil.isDisposed(closeToolItem)) {
            closeToolItem.dispose();
        }
        titleLabel.setText(AiHelperUtils.getTitle(caller));
    }

    /**
     * Reverses onPoppedOut: it rebuilds the close button that was disposed on pop-out and restores
     * the fixed title.
     */
    private void onPoppedIn() {
        poppedOut = false;
        popToolItem.setImage(ImageLoader.getImage(ImageName.TabPopOut));
        popToolItem.setToolTipText("Pop out");
        addCloseButton(toolBar);
        titleLabel.setText(AI_HELPER_TITLE);
    }

    public boolean isPoppedOut() {
        return poppedOut;
    }

    public void refreshPopOut() {
        popOutHandler.refresh();
    }

    /**
     * Only asks the provider to refresh its tools; the chat panel's items are left untouched.
     */
    public void clearConversation() {
        llmService.refreshTools();
    }

    private void refreshPanels() {
        chatPanel.refreshState();
        questionPanel.refresh();
    }

    /**
     * Mirrors askQuestion but ends by opening the prompt data dialog. The scan future may complete
     * off the UI thread, so the follow-up runs through asyncExec and checks for disposal. Because
     * exceptionally is chained after thenRun, it also catches failures thrown by the thenRun
     * stage, and both paths turn the input back on.
     */
    private void configurePromptAfterScan() {
        if (needsScan()) {
            // disable prompt panel whilst scanning
            questionPanel.setInputEnabled(false);
            questionPanel.setButtonsEnabled(false);

            scanCollections()
                    .thenRun(() -> {
                        PaintUtil.asyncExec(() -> {
                            if (PaintUtil.isDisposed(this)) {
                                return;
                            }
                            openPromptDataDialog();
                            questionPanel.setInputEnabled(true);
                            questionPanel.setButtonsEnabled(true);
                        });
                    })
                    .exceptionally(e -> {
                        Logger.error(e);
                        PaintUtil.asyncExec(() -> {
                            ErrorDialogs.showError(getShell(), "Error", e);
                            questionPanel.setInputEnabled(true);
                            questionPanel.setButtonsEnabled(true);
                        });

                        return null;
                    });
        }
        else {
            openPromptDataDialog();
        }
    }

    /**
     * Checks run in order: every source scanned, at least one scanned entry in the map, then at
     * least one field across all sources. The dialog works on the result of deepCopy rather than
     * on promptData itself.
     */
    private void openPromptDataDialog() {
        if (warnIfUnscanned()) {
            return;
        }
        var shell = contentArea.getShell();

        if (promptDataByKey.isEmpty()) {
            ErrorDialogs.showWarning(shell, "Source configuration", "Source configuration is invalid");
            return;
        }
        ensurePromptData();

        // check if any fields are available
        if (promptData.getSourceInfos().stream()
                .allMatch(s -> s.getFieldNames().isEmpty())) {

            ErrorDialogs.showWarning(getShell(),
                    "No fields available",
                    "There are no fields available in the selected collections to configure prompt data.");
            return;
        }
        var promptDataCopy = this.promptData.deepCopy();
        var promptWindow = new PromptDataDialog(
                this,
                contentArea.getShell(),
                promptDataCopy,
                this::showPromptPreview,
                promptDataCopy);

        promptWindow.open();
        questionPanel.focusQuestion();
    }

    /**
     * Lazily builds the context from promptDataList; a null context or the stale flag both force a
     * rebuild.
     */
    private void ensurePromptData() {
        if (promptData == null || promptDataStale) {
            promptData = new PromptContext(promptDataList);
            promptDataStale = false;
        }
    }

    /**
     * Previews the context handed in by the dialog, not promptData. The text is the
     * caller-specific system prompt plus buildPromptMessage, then a blank line, then the current
     * question. sendQuestion uses getPromptMessage instead.
     */
    private void showPromptPreview(PromptContext promptData) {
        final String promptMessage = promptData.buildPromptMessage();
        final String systemMessage = AiHelperUtils.getSystemPrompt(caller.getClass());
        final var systemChatMessage = new ChatRequestSystemMessage(systemMessage + promptMessage);
        final var model = AiSettings.getInstance().getAiHelperModel();

        new PromptPreviewDialog(getShell(),
                "The following prompt will be sent to " + model.getProviderName() + " to generate a query based on your input ",
                systemChatMessage.getContent() + "\n\n" + questionPanel.getQuestion()).open();
    }

    private QuestionPanel createQuestionPanel() {
        return new DefaultQuestionPanel(this, contentArea, this::askQuestion, this::notifyStateChanged, this::configurePromptAfterScan);
    }

    /**
     * A two-column grid: the title grabs the spare width and the toolbar takes its natural size at
     * the right. A bottom border line separates the header from the chat.
     */
    private void createHeader() {
        final var composite = new Composite(contentArea, SWT.NONE);
        composite.setBackground(getBackgroundColor());
        composite.setLayout(GridLayoutBuilder.standard().numColumns(2).margins(6, 6).build());
        composite.setLayoutData(GridDataBuilder.standard().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        composite.addPaintListener(event -> PaintUtil.drawBorderSides(event.gc, composite, ThemeColors.BORDER_COLOR, false, true, false, false));
        titleLabel = new Label(composite, 1);
        titleLabel.setText(AI_HELPER_TITLE);
        titleLabel.setLayoutData(GridDataBuilder.standard().grab(true, false).build());
        titleLabel.setBackground(getBackgroundColor());
        // Every repaint of the title lays out its parent again, so a title changed by onPoppedOut
        // or onPoppedIn gets resized.
        titleLabel.addPaintListener(event -> titleLabel.getParent().layout(true, true));
        PaintUtil.setBoldFont(titleLabel);

        toolBar = (ToolBar) ToolBarFactory.DEFAULT.create(composite);
        toolBar.setBackground(getBackgroundColor());
        toolBar.setLayoutData(GridDataBuilder.standard().build());

        final var settingsToolItem = new ToolItem(toolBar, SWT.PUSH);
        settingsToolItem.setImage(ImageLoader.getImage(ImageName.CogWheel));
        settingsToolItem.setToolTipText("Configure");
        settingsToolItem.addSelectionListener(new OpenSettingsListener(this));

        popToolItem = new ToolItem(toolBar, SWT.PUSH);
        popToolItem.setImage(ImageLoader.getImage(ImageName.TabPopOut));
        popToolItem.setToolTipText("Pop out");

        addCloseButton(toolBar);
        toolBar.addListener(SWT.MouseEnter, event -> toolBar.setCursor(handCursor));
        // The handler moves contentArea in and out of a separate window and reports each move
        // through onPoppedOut and onPoppedIn, which keep the poppedOut flag in step.
        popOutHandler = new PopOutHandler(contentArea, AI_HELPER_TITLE, this::onPoppedOut, this::onPoppedIn);

        // When the caller is a widget, disposing it also closes any popped-out window.
        if (caller instanceof Composite callerComposite) {
            callerComposite.addListener(SWT.Dispose, event -> popOutHandler.close());
        }
        // The flag set by the pop callbacks picks the direction of the move; onClose runs after
        // either move, and then the panel is laid out again.
        popToolItem.addListener(SWT.Selection, event -> {
            if (!poppedOut) {
                popOutHandler.popOut(getDisplay());
            }
            else {
                popOutHandler.popIn();
            }
            onClose.run();
            layout(true, true);
        });
    }

    /**
     * Turns the chat area from "fill remaining height" into a fixed hint; for example, 300 makes
     * the chat request 300 pixels and stop taking extra vertical space.
     */
    public void setChatMaxHeight(int height) {
        final var chatData = (GridData) chatPanel.getLayoutData();

        chatData.heightHint = height;
        chatData.grabExcessVerticalSpace = false;
        layout(true, true);
    }

    final void openSettings() {
        EventDispatcher.INSTANCE.logAiHelperSettingsOpened(AiHelperUtils.getSourceType(caller));
        PreferencesDialog.open(getShell(), PreferencePage.AIHELPER);
    }

    /**
     * Rebuilds the provider and, when a connection is known, configures it with the database of
     * the first export connection. This assumes the list is non-empty whenever currentConnection
     * is set. Initialization follows configuration, and the question panel's enabled state is
     * refreshed last.
     */
    private void reloadSettings() {
        initService();
        if (currentConnection != null) {
            final var exportConnections = sourcePanel.getExportConnections();

            llmService.configure(currentConnection, exportConnections.get(0).getDatabase());
        }
        llmService.initialize();
        questionPanel.updateEnabledState();
    }

    /**
     * currentConnection is set before each scanCollection call because scanCollection reads it;
     * after the loop it holds the last source's connection. allOf completes when every scan has
     * finished and completes exceptionally if any scan fails.
     */
    private CompletableFuture<Void> scanCollections() {
        final var futures = new ArrayList<CompletableFuture<?>>();
        final var queryRequest = AiHelperUtils.createDefaultQuery();

        for (final var exportConnection : sourcePanel.getExportConnections()) {
            currentConnection = AppWindow.getInstance().getConnectionManager().getConnection(exportConnection.getConnectionId(), false);
            sourcePanel.setConnection(currentConnection);
            futures.add(scanCollection(exportConnection, queryRequest));
        }
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]));
    }

    /**
     * Starts the scans without waiting for them; results arrive later through scanCollection's
     * callback. The enabled state and the state change are reported as soon as the scans have
     * started, while promptDataList may still be empty.
     */
    private void scanAllCollections() {
        final var queryRequest = AiHelperUtils.createDefaultQuery();

        promptDataList = new ArrayList<>();
        promptDataStale = true;

        for (final var exportConnection : sourcePanel.getExportConnections()) {
            currentConnection = AppWindow.getInstance().getConnectionManager().getConnection(exportConnection.getConnectionId(), false);
            sourcePanel.setConnection(currentConnection);
            scanCollection(exportConnection, queryRequest);
        }
        questionPanel.updateEnabledState();
        notifyStateChanged();
    }

    /**
     * The scanner calls the lambda with a document schema; from it a CollectionInfo is built and
     * keyed by a DbConnection made from the export connection's id, name, database and collection.
     * The map entry is always overwritten with the new info. It is appended to the list only when
     * the list has no equal element, so a repeated scan of the same collection does not add a
     * second entry.
     */
    private CompletableFuture scanCollection(ExportConnection exportConnection, QueryRequest queryRequest) {
        if (conversationId == null) {
            conversationId = currentConnection.getUuid();
            sourcePanel.setConversationId(conversationId);
        }
        final ContainerQueryInfo containerQueryInfo = exportConnection.createQueryInfo(currentConnection, queryRequest);

        return new CollectionScanner().scan(containerQueryInfo, (document, mapping, total) -> {
            List<FieldInfo> fields = collectFieldInfos(document);
            DbConnection connection = new DbConnection(exportConnection.getConnectionId(), exportConnection.getConnectionName(), exportConnection.getDatabase(), exportConnection.getCollection());
            CollectionInfo collectionInfo = new CollectionInfo(connection, fields);
            // check selection from previous scan
            if (promptDataByKey.get(connection) != null) {
                AiHelperUtils.applyFieldSelection(collectionInfo, ((CollectionInfo) promptDataByKey.get(connection)).getFieldNamesWithSelection(true));
            }
            promptDataByKey.put(connection, collectionInfo);
            if (!promptDataList.contains(collectionInfo)) {
                promptDataList.add(collectionInfo);
            }
        }, null);
    }

    /**
     * Walks the schema breadth-first: pop takes from the head and addAll appends children at the
     * tail, so all top-level fields come before nested ones. Each field's path gets the type with
     * the highest weight; for example, weights STRING 0.7 and INT 0.3 give STRING. Ties keep the
     * first entry because the test is strictly greater. A field with no weighted types is left
     * out, but its children are still queued.
     */
    private List collectFieldInfos(DocumentSchema document) {
        Deque queue = new ArrayDeque<>(document.getFields());
        List fields = new ArrayList<>();

        while (!queue.isEmpty()) {
            SchemaField field = (SchemaField) queue.pop();
            List<Map.Entry<FieldType, Double>> weight = SqlColumnMapping.getWeightedTypes(field);
            Map.Entry<FieldType, Double> max = null;

            for (Map.Entry<FieldType, Double> entry : weight) {
                if (max == null) {
                    max = entry;
                    continue;
                }
                if (entry.getValue() > max.getValue()) {
                    max = entry;
                }
            }
            String name = field.getPath();
            if (null != max) {
                fields.add(new FieldInfo(name, max.getKey().toString()));
            }
            if (field.hasChildren()) {
                queue.addAll(field.getChildren());
            }
        }
        return fields;
    }

    /**
     * The licence check runs before anything else, and the analytics event is logged before any
     * scan starts, so a failed scan still counts as an asked question.
     */
    private void askQuestion() {
        if (!LicenseManager.checkFeature(getShell(), FeatureSwitches.AI_HELPER)) {
            return;
        }
        EventDispatcher.INSTANCE.logAiHelperAskQuestion(AiHelperUtils.getSourceType(caller));
        if (needsScan()) {
            // disable prompt panel whilst scanning
            questionPanel.setInputEnabled(false);
            questionPanel.setButtonsEnabled(false);

            scanCollections()
                    .thenRun(() -> {
                        PaintUtil.asyncExec(() -> {
                            if (PaintUtil.isDisposed(this)) {
                                return;
                            }
                            sendQuestion();
                            questionPanel.setInputEnabled(true);
                            questionPanel.setButtonsEnabled(true);
                        });
                    })
                    .exceptionally(e -> {
                        Logger.error(e);
                        PaintUtil.asyncExec(() -> {
                            ErrorDialogs.showError(getShell(), "Error", e);
                            questionPanel.setInputEnabled(true);
                            questionPanel.setButtonsEnabled(true);
                        });

                        return null;
                    });
        }
        else {
            sendQuestion();
        }
    }

    /**
     * Validation runs first: unscanned sources abort with a dialog, and a blank question just
     * turns Ask back on. Nothing is sent when no source has a selected field or the system prompt
     * is empty; in that case only Ask is turned back on. Otherwise the question is echoed into the
     * chat, the input is cleared and the loading state is shown before the provider is called.
     */
    private void sendQuestion() {
        questionPanel.clearValidation();
        if (warnIfUnscanned()) {
            return;
        }
        final String question = questionPanel.getQuestion();

        if (StringUtils.isBlank(question)) {
            questionPanel.setAskEnabled(true);
            return;
        }
        ensurePromptData();
        final var noFieldsConfigured = promptData.getSourceInfos().stream()
                .allMatch(s -> s.getFieldNamesWithSelection(true).isEmpty());
        String systemMessage = buildPromptPrefix();
        final var messages = new ChatMessages()
                .addSystemMessage(systemMessage)
                .addUserMessage(question);
        // True only when a system message exists and its text is exactly empty.
        final var systemPromptEmpty = messages.getSystemMessage() != null &&
                messages.getSystemMessage().getContent().isEmpty();

        if (noFieldsConfigured || systemPromptEmpty) {
            questionPanel.setAskEnabled(true);
        }
        else {
            chatPanel.addItem(new ChatEntry(question, true));
            questionPanel.setQuestion("");
            chatPanel.setLoading(true);
            askProvider(messages);
        }
    }

    /**
     * The caller's class picks the base system prompt, and the context's prompt message is
     * appended directly after it with no separator.
     */
    private @NotNull String buildPromptPrefix() {
        final String promptMessage = promptData.getPromptMessage();

        return AiHelperUtils.getSystemPrompt(caller.getClass()) + promptMessage;
    }

    /**
     * Runs the blocking chat call on its own named thread so the UI thread stays free. An empty
     * errorMessage marks success, and the finally block chooses between showError and showAnswer.
     * An I/O failure gets the proxy hint appended, or is replaced by a short secure-connection
     * message when its text names the netty SSL record exception. Other exceptions fall back to
     * toString when they have no message.
     */
    private void askProvider(ChatMessages messages) {
        new NamedThread(() -> {
            String reply = null;
            var errorMessage = "";

            try {
                reply = llmService.chat(messages);
            }
            catch (UncheckedIOException e) { // expose proxy issues to the details of the error
                errorMessage = e.getMessage() + "\n" + PROXY_HINT;
                if (e.getMessage().contains("io.netty.handler.ssl.NotSslRecordException")) {
                    errorMessage = "Secure connection failed: " + PROXY_HINT;
                }
            }
            catch (Exception e) {
                errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
            }
            finally {
                if (!errorMessage.isEmpty()) {
                    EventDispatcher.INSTANCE.logAiHelperError(AiHelperUtils.getSourceType(caller), errorMessage);
                    showError(errorMessage);
                }
                else {
                    this.answer = reply;
                    showAnswer();
                }
            }
        }, "AiHelpComposite::askProvider").start();
    }

    /**
     * Moves to the UI thread; a non-empty message is shown both as a dialog and as a non-user chat
     * entry. The loading state and the Ask button are reset even for an empty message, as long as
     * the widget still exists.
     */
    private void showError(String message) {
        PaintUtil.runOnUiThread(() -> {
            if (!message.isEmpty()) {
                PaintUtil.runIfNotDisposed(this, () -> {
                    ErrorDialogs.showError(getShell(), "Something went wrong", message);
                    chatPanel.addItem(new ChatEntry(message, false));
                });
            }
            if (!isDisposed()) {
                chatPanel.setLoading(false);
                questionPanel.setAskEnabled(true);
            }
        });
    }

    /**
     * Reads the answer field written by the worker thread and formats it with the export
     * connections, database name and caller before adding it as a non-user chat entry.
     */
    private void showAnswer() {
        PaintUtil.runOnUiThread(() -> {
            if (!isDisposed()) {
                final String formattedAnswer = AiHelperUtils.formatQuery(answer, sourcePanel.getExportConnections(), getSourceName(), caller);

                chatPanel.addItem(new ChatEntry(formattedAnswer, false));
                chatPanel.setLoading(false);
                questionPanel.setAskEnabled(true);
                questionPanel.focusQuestion();
            }
        });
    }

    /**
     * Falls back to grey 227,227,227 when the theme has no colour. A dark theme lightens each
     * channel by 6, so 40,40,40 becomes 46,46,46. clampedColor keeps the sums within a valid
     * channel range.
     */
    private Color getBackgroundColor() {
        Color color = Theme.getColor("primary-background", ColorUtil.rgb(227, 227, 227));
        int c = ThemeManager.INSTANCE.isDark() ? 6 : 0;
        return ColorUtil.clampedColor(color.getRed() + c, color.getGreen() + c, color.getBlue() + c);
    }

    /**
     * Produces "Source : connection > database > collection", with an empty string for any null
     * part. Only the first 8 characters, "Source :", are bold. The line is appended to the chat
     * output, not to a separate label.
     */
    public void updateSourceLabel() {
        StyledString styledString = new StyledString();
        Described described = sourcePanel.getDescription();

        styledString
                .append("Source : ").append((null != described.getConnectionName() ? described.getConnectionName() : ""))
                .append(" > ").append((null != described.getDatabaseName() ? described.getDatabaseName() : ""))
                .append(" > ").append((null != described.getCollectionName() ? described.getCollectionName() : ""));
        StyleRange labelStyle = new StyleRange();

        labelStyle.start = 0;
        labelStyle.length = "Source :".length();
        labelStyle.fontStyle = SWT.BOLD;
        StyledStrings.applyStyle(styledString, labelStyle);
        chatPanel.addStyledOutput(styledString);
    }

    public String getSourceName() {
        return sourcePanel.getDescription().getDatabaseName();
    }

    /**
     * Stops at the first export connection that has no scanned CollectionInfo: it shows one error
     * naming that collection, turns Ask off and returns true. It returns false when every source
     * has scan data, including when there are no sources.
     */
    private boolean warnIfUnscanned() {
        for (ExportConnection connection : sourcePanel.getExportConnections()) {
            if (!promptDataList.stream()
                    .anyMatch(p -> AiHelperUtils.isSameConnection(((CollectionInfo) p).getConnection(), connection))) {
                ErrorDialogs.showError(this.getShell(),
                        "Collection Scanning in progress",
                        "The collection " + connection.getCollection() + " has still not been scanned.");
                questionPanel.setAskEnabled(false);
                return true;
            }
        }
        return false;
    }

    /**
     * The same test as warnIfUnscanned but without a dialog or UI change; it returns true as soon
     * as one export connection has no scan data.
     */
    private boolean needsScan() {
        for (ExportConnection connection : sourcePanel.getExportConnections()) {
            if (promptDataList.stream()
                    .noneMatch(pdi -> AiHelperUtils.isSameConnection(((CollectionInfo) pdi).getConnection(), connection))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The conversation id and the provider's configuration follow the connection even when the
     * database or collection is unusable. Only a valid pair replaces the source list with this
     * single collection, updates the source panel and triggers an auto-scan. A state change is
     * reported in both cases.
     */
    public void setSource(ConnectionInfo connection, String database, String collection) {

        conversationId = connection.getUuid();
        sourcePanel.setConversationId(conversationId);
        if (llmService != null && connection != null) {
            llmService.configure(connection, database);
        }
        if (isValidSource(database, collection)) {
            if (llmService != null) {
                llmService.initialize();
            }
            currentConnection = connection;
            sourcePanel.setConnection(currentConnection);
            final var exportConnection = new ExportConnection(connection.getUuid(), database, collection);

            sourcePanel.getExportConnections().clear();
            sourcePanel.getExportConnections().add(exportConnection);
            sourcePanel.setSource(currentConnection, database, collection);
            if (AppPreferences.getInstance().isAutoScanEnabled()) {
                scanAllCollections();
            }
            questionPanel.updateEnabledState();
        }
        notifyStateChanged();
    }

    /**
     * A null database fails, but an empty database string passes; the collection must be non-null
     * and non-empty.
     */
    private boolean isValidSource(String database, String collection) {
        return database != null && collection != null && !collection.isEmpty();
    }

    /**
     * The keys match what the restoring constructor reads. An empty map is saved when there is no
     * context, and the constructor skips it. Only the first export connection's database is saved,
     * with every collection name filed under it, so sources spread over several databases come
     * back under that one database.
     */
    public AiHelperState buildState() {
        final var aiState = new AiHelperState();

        aiState.put("question", questionPanel.getQuestionDraft());
        aiState.put("promptDataInfo", (null != promptData) ? promptData.toMap() : Collections.emptyMap());
        aiState.put("conversations", chatPanel.getItems().stream()
                .map(ChatEntry::toMap)
                .collect(Collectors.toList()));

        if (conversationId != null) {
            aiState.put("uuid", conversationId);
        }

        final var exportConnections = sourcePanel.getExportConnections();

        if (!exportConnections.isEmpty() && exportConnections.get(0).getDatabase() != null) {
            aiState.put("database", exportConnections.get(0).getDatabase());
            aiState.put("collections", exportConnections.stream().map(ExportConnection::getCollection).collect(Collectors.toList()));
        }
        return aiState;
    }

    @Override
    public ComponentState getState() {
        return buildState();
    }
}
