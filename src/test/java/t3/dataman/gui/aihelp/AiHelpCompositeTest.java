/*
 * Drives the AI Helper panel inside a real AppWindow. Once per class it starts MongoDB and AI
 * provider servers, saves a connection, opens IntelliShell on it, opens the helper on shop.orders
 * and waits until the collection's fields are scanned. The tests run in @Order sequence and share
 * the static window, IntelliShell and helper, so they depend on the state earlier tests leave. The
 * question and answer from test 2 is the conversation tests 6 and 7 expect to see restored, and
 * test 4 puts back the key it clears. Dialogs are handled by whenShellOpens, which is armed before
 * the action that opens them. Widgets are found by walking the control tree and clicked by firing
 * SWT.Selection directly.
 */
package t3.dataman.gui.aihelp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import app.utils.connman.ConnectionContext;
import app.utils.connman.ConnectionInfo;
import de.bwaldvogel.mongo.MongoServer;
import stubs.AiProvidersStandIn;
import stubs.MongoStandIn;
import t3.dataman.gui.AppWindow;
import t3.dataman.gui.aihelper.AiHelperUtils;
import t3.dataman.gui.intellishell.IntelliShellTarget;
import t3.dataman.gui.prompt.ChatEntry;
import t3.utils.connman.aihelper.AiModel;
import t3.utils.connman.aihelper.OpenAiSettings;
import t3.utils.connman.model.HostEndpoint;
import t3.utils.connman.storage.MongoConnectionStore;
import t3.utils.settings.groups.AiSettings;
import t3.utils.settings.groups.InMemorySettingsBackend;

/** The AI Helper panel, opened from IntelliShell with Edit > AI Helper. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AiHelpCompositeTest {

    /**
     * Shared by every ordered test; set once in open and released in close.
     */
    private static MongoServer mongo;
    private static AiProvidersStandIn ai;
    private static AppWindow window;
    private static IntelliShellTarget intelliShell;
    private static AiHelpComposite helper;
    /**
     * The same Display is given to AppWindow and used for the timers below, so dialog handling and
     * event pumping happen on one UI thread.
     */
    private static final Display display = Display.getDefault();

    @BeforeAll
    static void open() throws Exception {
        mongo = MongoStandIn.start(0);
        ai = AiProvidersStandIn.start(0);
        // Process-wide property pointing provider calls at the local server; cleared again in
        // close.
        System.setProperty("dataman.ai.url", ai.getUrl());
        // Fresh in-memory settings: helper on, OpenAI as model, and a non-empty key, so the panel
        // starts in its chat state rather than asking for a key.
        AiSettings.initialize(new InMemorySettingsBackend());
        AiSettings settings = AiSettings.getInstance();
        settings.setAiHelperEnabled(true);
        settings.setAiHelperModel(AiModel.OPENAI);
        setKey("sk-open");

        ConnectionContext cc = new ConnectionContext();
        cc.setName("stand-in");
        cc.setStandaloneServer(new HostEndpoint("127.0.0.1", mongo.getLocalAddress().getPort()));
        // The context is merged into the connection store under its UUID so the window's
        // ConnectionManager can find it by that UUID once the window is open.
        Map<Object, Object> saved = new HashMap<>();
        saved.put(cc.getUuid(), cc);
        new MongoConnectionStore(null).mergeConnections(saved);

        window = new AppWindow(display);
        window.open();
        ConnectionInfo connection = window.getConnectionManager().getConnection(cc.getUuid(), true);
        // The field types of this document (_id added by the server, string item, int qty) are
        // what the scanned field list is later expected to read.
        connection.getDatabase("shop").getCollection("orders").insertOne(new Document("item", "pen").append("qty", 5));
        intelliShell = window.openIntelliShell(connection);
        helper = openAiHelper();
        // The collection's fields are scanned as the source is set.
        waitFor(() -> !helper.promptDataByKey.isEmpty());
    }

    @AfterAll
    static void close() {
        // Disposing the main shell also takes down the IntelliShell and helper opened inside it.
        window.getShell().dispose();
        System.clearProperty("dataman.ai.url");
        ai.close();
        mongo.shutdownNow();
    }

    /** Edit > AI Helper, naming shop.orders as its source. */
    private static AiHelpComposite openAiHelper() {
        // Every test that reopens the helper names the same source unless it passes another.
        return openAiHelper("shop.orders");
    }

    /** Edit > AI Helper, naming the given database.collection as its source. */
    private static AiHelpComposite openAiHelper(String source) {
        // The watcher is armed first because the source dialog opens from within
        // window.openAiHelper; it fills the dialog's first Text with the source and presses OK.
        whenShellOpens("AI Helper", dialog -> {
            find(dialog, Text.class).get(0).setText(source);
            click(button(dialog, "OK"));
        });
        return window.openAiHelper();
    }

    /** The close item at the end of the helper's header. */
    private static void closeHelper(AiHelpComposite open) {
        // The header toolbar is reached through its Pop out item, and the close item is taken to
        // be its last item, so adding an item after it would change what this clicks.
        ToolBar header = toolItem(open, "Pop out").getParent();
        click(header.getItem(header.getItemCount() - 1));
    }

    private static void setKey(String key) {
        OpenAiSettings openAi = new OpenAiSettings();
        openAi.setSecretText(key);
        AiSettings.getInstance().setOpenAiSettings(openAi);
    }

    /**
     * Depth-first walk that adds a matching child before searching inside it, so matches nested in
     * a matching Composite are found too; an empty parent gives an empty list.
     */
    private static <T> List<T> find(Composite parent, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Composite composite) {
                found.addAll(find(composite, type));
            }
        }
        return found;
    }

    private static Button button(Composite parent, String text) {
        // Needs an exact text match; get() throws NoSuchElementException when no button has that
        // text.
        return find(parent, Button.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
    }

    /**
     * Matches on tooltip across all toolbars below the parent and returns null when none matches,
     * so the caller fails on the null.
     */
    private static ToolItem toolItem(Composite parent, String toolTip) {
        for (ToolBar bar : find(parent, ToolBar.class)) {
            for (ToolItem item : bar.getItems()) {
                if (toolTip.equals(item.getToolTipText())) {
                    return item;
                }
            }
        }
        return null;
    }

    private static void click(org.eclipse.swt.widgets.Widget widget) {
        // Runs the Selection listeners straight away, without real mouse input; the new Event
        // carries no item or detail.
        widget.notifyListeners(SWT.Selection, new Event());
    }

    /** Once a shell with that title opens (e.g. a modal dialog), runs the action on it. */
    private static void whenShellOpens(String title, Consumer<Shell> action) {
        // Polls every 100 ms for a visible shell with exactly that title, runs the action on the
        // first one found and stops. Until then it reschedules itself with no limit of its own,
        // for as long as the display runs timers.
        display.timerExec(100, new Runnable() {
            @Override
            public void run() {
                for (Shell shell : display.getShells()) {
                    // The visibility check skips shells that exist but have not been shown yet, so
                    // the action never sees a half-built dialog.
                    if (title.equals(shell.getText()) && shell.isVisible()) {
                        action.accept(shell);
                        return;
                    }
                }
                display.timerExec(100, this);
            }
        });
    }

    private static void waitFor(BooleanSupplier condition) {
        // Keeps the event loop running until the condition holds, for at most 30 seconds; a false
        // result fails the test as a timeout.
        assertTrue(t3.utils.EventLoop.runUntil(condition, 30_000), "timed out");
    }

    @Test
    @Order(1)
    void anUnlicensedInstallIsToldSoAndAsksNothing() {
        // One-element array so the lambda can hand its result back to the test.
        String[] told = {null};
        whenShellOpens("Feature Not Licensed", dialog -> {
            // All label texts are joined into one string, so the check below finds the sentence
            // whichever label holds it.
            told[0] = find(dialog, org.eclipse.swt.widgets.Label.class).stream()
                    .map(org.eclipse.swt.widgets.Label::getText).reduce("", String::concat);
            dialog.close();
        });
        QuestionPanel question = find(helper, QuestionPanel.class).get(0);
        question.setQuestion("orders with qty 5");
        // Calls the panel's run hook directly; with no license the expected dialog must appear and
        // no request may reach the provider.
        question.onRun.run();
        assertTrue(told[0].contains("No license is installed."), told[0]);
        // A null last request shows nothing at all was sent to the OpenAI endpoint.
        assertNull(ai.getLastRequest("openai"));
    }

    @Test
    @Order(2)
    void answersGoIntoTheEditorOrTheClipboard() throws Exception {
        find(helper, QuestionPanel.class).get(0).setQuestion("orders with qty 5");
        // Behind the licence check: the question as Ask sends it.
        Method send = AiHelpComposite.class.getDeclaredMethod("sendQuestion");
        send.setAccessible(true);
        send.invoke(helper);
        AiHelperPanel chat = find(helper, AiHelperPanel.class).get(0);
        // Two chat entries are expected: the user's question, then the model's answer.
        waitFor(() -> chat.getItems().size() == 2);

        // Expected shape of the answer: a use line for the database, then the query written with
        // db.getCollection("orders").
        String query = "use shop\ndb.getCollection(\"orders\").find({\"qty\": 5})";
        ChatEntry answer = chat.getItems().get(1);
        assertFalse(answer.isUserMessage());
        assertEquals(query, answer.getText());
        // The scan made in open must travel with the question as a field list.
        assertTrue(ai.getLastRequest("openai").toString().contains("Fields: _id(objectId),item(string),qty(int)"), "the scanned fields go with the question");

        // Change script must write the answer into the IntelliShell editor, and Copy snippet must
        // put the same text on the clipboard.
        click(toolItem(chat, "Change script"));
        assertEquals(query, intelliShell.getScript());
        click(toolItem(chat, "Copy snippet"));
        // A new Clipboard reads the system clipboard; it holds native resources and is disposed
        // once read.
        Clipboard clipboard = new Clipboard(display);
        assertEquals(query, clipboard.getContents(TextTransfer.getInstance()));
        clipboard.dispose();
    }

    @Test
    @Order(3)
    void theUserChoosesTheFieldsAndPreviewsThePrompt() {
        String[] preview = {null};
        whenShellOpens("Configure prompt", dialog -> {
            // The fields are the children of the tree's first root item; only the one starting
            // with "item" is unchecked, leaving _id and qty.
            for (TreeItem field : find(dialog, Tree.class).get(0).getItem(0).getItems()) {
                if (field.getText().startsWith("item")) {
                    field.setChecked(false);
                    // setChecked fires no event, so a Selection with the item and detail CHECK is
                    // sent by hand for the dialog to notice the change.
                    Event check = new Event();
                    check.item = field;
                    check.detail = SWT.CHECK;
                    field.getParent().notifyListeners(SWT.Selection, check);
                }
            }
            // The preview watcher is armed inside the first action because the preview dialog only
            // opens from the configure dialog. Preview runs before OK, so the preview shows the
            // choice before OK applies it.
            whenShellOpens("Prompt preview", previewDialog -> {
                preview[0] = find(previewDialog, Text.class).get(0).getText();
                previewDialog.close();
            });
            click(button(dialog, "Preview"));
            click(button(dialog, "OK"));
        });
        click(button(helper, "Configure prompt"));
        // The preview must begin with the IntelliShell system prompt and list only the fields
        // still checked.
        assertTrue(preview[0].startsWith(AiHelperUtils.FIND_OR_AGGREGATE_PROMPT), preview[0]);
        assertTrue(preview[0].contains("Fields: _id(objectId),qty(int)"), preview[0]);
        // OK makes the choice the prompt that questions send.
        assertTrue(helper.promptData.getPromptMessage().endsWith("Fields: _id(objectId),qty(int)"), helper.promptData.getPromptMessage());
    }

    @Test
    @Order(4)
    void withoutAKeyThePanelSaysSoAndOffersTheSettings() {
        AiHelperPanel chat = find(helper, AiHelperPanel.class).get(0);
        try {
            // Clearing the key must switch the panel's layout to apiKeyBox; the check runs right
            // after setKey, with no event pumping in between.
            setKey("");
            assertSame(chat.apiKeyBox, chat.layout.topControl);
            String[] opened = {null};
            whenShellOpens("Preferences", dialog -> {
                opened[0] = dialog.getText();
                dialog.close();
            });
            // The link in the key box must open Preferences; the watcher records the title and
            // closes the dialog.
            click(find(chat.apiKeyBox, org.eclipse.swt.widgets.Link.class).get(0));
            assertEquals("Preferences", opened[0]);
        } finally {
            // The key is put back even on failure, because later tests send questions and expect
            // the chat state.
            setKey("sk-open");
        }
    }

    @Test
    @Order(5)
    void theChatKeepsToTheMaximumHeightItIsGiven() {
        AiHelperPanel chat = find(helper, AiHelperPanel.class).get(0);
        int width = chat.getSize().x;
        // With a cap of 120 px the chat may shrink in height only; its width must stay as it was.
        helper.setChatMaxHeight(120);
        assertTrue(chat.getSize().y <= 120, chat.getSize().toString());
        assertEquals(width, chat.getSize().x);
    }

    @Test
    @Order(6)
    void popsOutPopsInAndCloses() {
        // The parent of the chat panel is the content that moves between the helper and the
        // pop-out shell.
        Composite content = find(helper, AiHelperPanel.class).get(0).getParent();
        click(toolItem(helper, "Pop out"));
        assertTrue(helper.isPoppedOut());
        // Popped out, the content lives in a shell titled AI Helper and the helper itself is
        // hidden.
        assertEquals("AI Helper", content.getShell().getText());
        assertFalse(helper.isVisible());

        click(toolItem(content, "Pop in"));
        // Pop in must move the content back under the helper and show it again.
        assertSame(helper, content.getParent());
        assertTrue(helper.isVisible());

        ToolBar header = toolItem(helper, "Pop out").getParent();
        click(header.getItem(header.getItemCount() - 1));
        assertTrue(helper.isDisposed());

        // Opened again, the helper comes back with its conversation.
        AiHelpComposite reopened = openAiHelper();
        // The reopened helper must restore the question and answer from test 2.
        waitFor(() -> find(reopened, AiHelperPanel.class).get(0).getItems().size() == 2);
    }

    @Test
    @Order(7)
    void theConversationComesBackEachTimeEvenToAHelperClosedAtOnce() {
        // window.openAiHelper is called with no source watcher armed, and the helper it returns is
        // closed straight away.
        closeHelper(window.openAiHelper());
        AiHelpComposite reopened = openAiHelper();
        waitFor(() -> find(reopened, AiHelperPanel.class).get(0).getItems().size() == 2);
        closeHelper(reopened);
        // A helper closed before its conversation is put back skips it instead of failing.
        AiHelpComposite closedAtOnce = openAiHelper();
        closeHelper(closedAtOnce);
        assertTrue(closedAtOnce.isDisposed());
        // Runs the event loop for 300 ms with a condition that never holds, so any restore still
        // queued for the disposed helper runs before the test ends.
        t3.utils.EventLoop.runUntil(() -> false, 300);
    }

    @Test
    @Order(8)
    void aScanThatFailsGivesTheQuestionBack() {
        // A second IntelliShell on the same connection, so the next helper opens with the source
        // "my shop.orders", whose scan is expected to fail.
        window.openIntelliShell(intelliShell.getConnection());
        AiHelpComposite other = openAiHelper("my shop.orders");
        String[] error = {null};
        whenShellOpens("Error", dialog -> {
            error[0] = dialog.getText();
            dialog.close();
        });
        click(button(other, "Configure prompt"));
        // After the failed scan an Error dialog must have shown and Ask must be enabled again.
        waitFor(() -> error[0] != null && button(other, "Ask").isEnabled());
        // The question text field must be usable again as well, so the question is not lost.
        assertTrue(find(find(other, QuestionPanel.class).get(0), Text.class).get(0).isEnabled());
    }
}
