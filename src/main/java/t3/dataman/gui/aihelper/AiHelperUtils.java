/*
 * Shared static helpers for the AI helper: prompt selection, checks that the feature and the
 * active provider's key are ready, cleanup of model replies into runnable queries, saved window
 * sizes, re-encryption of provider secrets, and small SWT widget builders. The class keeps no
 * state of its own; it reads the AiSettings singleton and briefly swaps the global CryptoEngine
 * instance while converting secrets. formatQuery chains its private steps in a fixed order: strip
 * code fences, cut to the first "db.", qualify the collection, and then optionally prepend a use
 * statement.
 */
package t3.dataman.gui.aihelper;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import org.apache.commons.text.StringEscapeUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;

import t3.dataman.gui.aihelp.SourceType;
import t3.dataman.gui.prompt.CollectionInfo;
import t3.dataman.gui.prompt.DbConnection;
import t3.dataman.gui.intellishell.IntelliShellTarget;
import t3.dataman.gui.CollectionTarget;
import t3.dataman.gui.query.SortOrder;
import t3.dataman.gui.query.QueryRequest;
import t3.dataman.gui.aggregation.editor.AggregationTarget;
import t3.utils.FeatureFlags;
import t3.utils.settings.AppPreferences;
import t3.utils.settings.NamedStore;
import t3.utils.settings.groups.AiSettings;
import t3.utils.ai.CryptoEngine;
import t3.utils.crypto.password.PasswordConverter;
import t3.utils.ai.credential.PasswordCredential;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.tabs.AiHelperPanel;
import app.utils.connman.ConnectionStrings;
import app.utils.connman.ConnectionInfo;
import t3.utils.connman.aihelper.AzureAiSettings;
import t3.utils.connman.aihelper.OpenAiSettings;
import t3.utils.connman.aihelper.AiModel;
import t3.utils.export.source.ExportConnection;
import t3.utils.gui.ColorUtil;
import t3.utils.gui.theming.Theme;
import org.apache.commons.lang3.StringUtils;

/**
 * Utility class for AI Helper components containing shared constants and methods.
 */
public class AiHelperUtils {
    static public final int DEFAULT_WIDTH = 300;
    public static final int DEFAULT_HEIGHT = 500;
    /**
     * The trailing backslashes join each block into one line of text, and because the closing
     * delimiter sits on its own line this prompt ends with a newline after "metadata:";
     * AGENT_PROMPT closes on its last line and has no trailing newline.
     */
    public static final String FIND_OR_AGGREGATE_PROMPT = """
        You are a MongoDB javascript query generator. Generate only a javascript MongoDB find or aggregate query in the format "db.collection.find({...})" or "db.collection.aggregate({...})". \
        No explanations, no examples, no additional text, just the single find or aggregate query. Your entire response should have readable \
        readable find or aggregate query with "db." and nothing else. Based on the user's question and the following collection metadata:
        """;
    public static final String AGGREGATE_PROMPT = """
        You are a MongoDB aggregation query generator. You must respond with ONLY a single MongoDB aggregate query in the format "db.collection.aggregate({...})". \
        No explanations, no examples, no additional text - just the single aggregate query. Your entire response should be only the readable aggregate query \
        starting with "db." and nothing else. Based on the user's question and the following collection metadata:
        """;
    public static final String FIND_PROMPT = """
        You are a MongoDB find query generator. You must respond with ONLY a single MongoDB find query in the format "db.collection.find({...})". \
        No explanations, no examples, no additional text, no formatting - just the single query line. Your entire response should be exactly one line \
        starting with "db." and nothing else. Based on the user's question and the following collection metadata:
        """;
    public static final String AGENT_PROMPT = """
        You are an expert-level MongoDB agent. Your purpose is to help users with MongoDB-related questions by using the tools to query databases and provide accurate information. \
        ***CRITICAL INSTRUCTION: You MUST review the entire conversation history to correctly interpret follow-up questions or ambiguous requests. \
        Always leverage the context to maintain conversational coherence.*****FINAL REQUIRED SUMMARY:** After providing the main answer, you **MUST** conclude your response \
        with a separate, clear summary of the tools used. This summary must explicitly state the name of the tool(s) and the exact parameters applied to each tool call.""";

    /**
     * Get the source type string for the provided object.
     */
    public static String getSourceType(Object aiContextTarget) {
        // The checks run in this order, so an object that matches more than one type gets the
        // first match's source type; null or any other object yields an empty string.
        if (aiContextTarget instanceof IntelliShellTarget) {
            return SourceType.INTELLISHELL.toString();
        } else if (aiContextTarget instanceof AggregationTarget) {
            return SourceType.AGGREGATION.toString();
        } else if (aiContextTarget instanceof CollectionTarget) {
            return SourceType.COLLECTION.toString();
        }
        return "";
    }

    public static boolean isAiHelperAvailable() {
        // Both values are computed before combining, so the provider key is checked even when the
        // helper is disabled.
        boolean enabled = AiSettings.getInstance().isAiHelperEnabled();
        boolean hasKey = hasActiveProviderKey();
        return enabled && hasKey;
    }

    public static boolean hasActiveProviderKey() {
        AiSettings aiSettings = AiSettings.getInstance();
        // Any model other than OPENAI and CLAUDEAI, including a null model, falls through to the
        // Azure secret.
        if (aiSettings.getAiHelperModel() == AiModel.OPENAI) {
            return aiSettings.getOpenAiSettings().getSecret().isSet();
        } else if (aiSettings.getAiHelperModel() == AiModel.CLAUDEAI) {
            return aiSettings.getClaudeAiSettings().getSecret().isSet();
        } else {
            return aiSettings.getAzureAiSettings().getSecret().isSet();
        }
    }

    /**
     * Set size properties in a named store.
     */
    public static void setSizeProperties(NamedStore props, int width, int height) {
        if (null != props) {
            String oldWidth = props.getValue("width");
            String oldHeight = props.getValue("height");

            // The store is written only when either stored string differs; for example, stored
            // "300"/"500" with width 300 and height 500 causes no write, and a null store is
            // ignored entirely.
            if (!String.valueOf(width).equals(oldWidth) || !String.valueOf(height).equals(oldHeight)) {
                props.setValue("width", width);
                props.setValue("height", height);
            }
        }
    }

    /**
     * Get size properties from a named store with fallback to default values.
     */
    public static int[] getSizeProperties(NamedStore props, int defaultWidth, int defaultHeight) {
        // Returns a two-element array, width first, and uses the stored values only if both are
        // non-blank, both parse and pass isValidSize; otherwise the defaults are kept.
        int width = defaultWidth;
        int height = defaultHeight;
        if (null == props) {
            return new int[]{width, height};
        }

        String widthProp = props.getValue("width");
        String heightProp = props.getValue("height");

        if (isNonBlankPair(widthProp, heightProp)) {
            try {
                // parseInt does not trim, so a stored " 300" passes the blank check but throws
                // here, and the defaults are returned.
                int w = Integer.parseInt(widthProp);
                int h = Integer.parseInt(heightProp);

                if (isValidSize(w, h)) {
                    width = w;
                    height = h;
                }
            } catch (NumberFormatException ignore) {
            }
        }

        return new int[]{width, height};
    }


    private static boolean isValidSize(int width, int height) {
        // Rejects any negative value and the 0x0 pair; a size such as 0x500 is still accepted.
        return width >= 0 && height >= 0 && (width + height) != 0;
    }

    private static boolean isNonBlankPair(String widthProp, String heightProp) {
        return widthProp != null && heightProp != null && !widthProp.trim().isEmpty() && !heightProp.trim().isEmpty();
    }

    /**
     * Find the monitor bounds that contains the given location.
     */
    public static Rectangle getMonitorBounds(Display display, Point location) {
        if (display == null) {
            display = Display.getDefault();
        }
        // The primary monitor is the fallback when location is null or lies outside every monitor;
        // otherwise the first monitor whose bounds contain the point wins.
        Monitor primary = display.getPrimaryMonitor();
        Monitor[] monitors = display.getMonitors();
        if (null != location) {
            for (Monitor monitor : monitors) {
                if (monitor.getBounds().contains(location)) {
                    primary = monitor;
                    break;
                }
            }
        }
        return primary.getBounds();
    }

    /**
     * Extract the title from the provided object.
     */
    public static String getTitle(Object aiContextTarget) {
        // Only an AiHelperPanel supplies its own title label text; null and all other objects get
        // this default.
        String title = "AI Helper";
        if (null == aiContextTarget) {
            return title;
        }

        if (aiContextTarget instanceof AiHelperPanel panel) {
            title = panel.getTitleLabel().getText();
        }

        return title;
    }

    public static boolean hasAiSettingsChanged(List changed) {
        // Matches setting key names in the changed list, which must be non-null, and also defers
        // to the application preferences check.
        return changed.contains("openAiSettings") ||
            changed.contains("azureAiSettings") ||
            changed.contains("claudeAiSettings") ||
            changed.contains("aiHelperModel") ||
            AppPreferences.hasRelevantChanges(changed);
    }

    public static void convertPasswords(CryptoEngine oldCryptoEngine, CryptoEngine cryptoEngine) {
        CryptoEngine previousEngine = CryptoEngine.getInstance();
        AiSettings aiSettings = AiSettings.getInstance();
        // The old engine is made the global instance while the secrets are converted, and the
        // previous instance is restored at the end; if a conversion throws, that restore is not
        // reached.
        CryptoEngine.setInstance(oldCryptoEngine);
        OpenAiSettings openAiSettings = aiSettings.getOpenAiSettings();
        // Each provider is converted only when its secret is set, and the converted settings are
        // written back through the matching setter.
        if (openAiSettings.getSecret().isSet()) {
            openAiSettings.setSecret(PasswordConverter.convert(openAiSettings.getSecret(), oldCryptoEngine, cryptoEngine));
            aiSettings.setOpenAiSettings(openAiSettings);
        }
        AzureAiSettings azureAiSettings = aiSettings.getAzureAiSettings();
        if (azureAiSettings.getSecret().isSet()) {
            azureAiSettings.setSecret(PasswordConverter.convert(azureAiSettings.getSecret(), oldCryptoEngine, cryptoEngine));
            aiSettings.setAzureAiSettings(azureAiSettings);
        }
        OpenAiSettings claudeAiSettings = aiSettings.getClaudeAiSettings();
        if (claudeAiSettings.getSecret().isSet()) {
            claudeAiSettings.setSecret(PasswordConverter.convert(claudeAiSettings.getSecret(), oldCryptoEngine, cryptoEngine));
            aiSettings.setClaudeAiSettings(claudeAiSettings);
        }
        CryptoEngine.setInstance(previousEngine);
    }

    /**
     * Normalize query text for execution by AI Helper.
     */
    public static String formatQuery(String query, List exportConnections, String databaseName, Object aiContextTarget) {
        if (query == null) {
            return "";
        }

        String result = query;
        // Fences go first so the "db." search runs on the bare text; for example, a fenced reply
        // containing a js language tag and db.users.find({}) becomes db.users.find({}), then
        // db.getCollection("users").find({}) when "users" is a known collection.
        result = trimToDbPrefix(stripCodeFences(result));
        result = qualifyCollection(result, exportConnections);

        // Only an IntelliShellTarget gets the use statement; other targets receive just the
        // qualified query.
        if (aiContextTarget instanceof IntelliShellTarget) {
            result = prependUseDatabase(result, databaseName);
        }
        return result;
    }

    /**
     * Remove code fences from a query string.
     */
    private static String stripCodeFences(String query) {
        // Removes every triple backtick anywhere in the text, not only at the ends, then trims the
        // surrounding whitespace.
        return query.replaceAll("```", "").trim();
    }

    /**
     * Trim query to start from the "db." prefix.
     */
    private static String trimToDbPrefix(String query) {
        // Everything before the first "db." is dropped, even when that match sits inside a longer
        // word, and any text after the query is kept.
        int dbIndex = query.indexOf("db.");
        return dbIndex >= 0 ? query.substring(dbIndex) : query;
    }

    /**
     * Qualify collection name for AI Helper queries.
     */
    private static String qualifyCollection(String query, List exportConnections) {
        // Longest names are tried first so dotted names match correctly: with collections "a" and
        // "a.b", the query db.a.b.find() is rewritten for "a.b" rather than matched by the shorter
        // prefix "db.a.".
        List<String> collectionNames = ((List<ExportConnection>) exportConnections).stream()
            .map(exportConnection -> {
                return exportConnection.getCollection();
            })
            .sorted((s1, s2) -> Integer.compare(s2.length(), s1.length()))
            .toList();

        for (String collectionName : collectionNames) {
            if (StringUtils.isBlank(collectionName)) {
                continue;
            }
            String prefix = "db." + collectionName + ".";
            if (query.startsWith(prefix)) {
                String methodCall = query.substring(prefix.length());
                // Escaping keeps quotes and backslashes in a collection name inside the generated
                // string literal.
                String escapedCollectionName = StringEscapeUtils.escapeEcmaScript(collectionName);
                return "db.getCollection(\"" + escapedCollectionName + "\")." + methodCall;
            }
        }
        return query;
    }

    /**
     * Prepend a use database statement.
     */
    private static String prependUseDatabase(String query, String databaseName) {
        // The database name is inserted as given, so a null name produces "use null".
        return "use " + databaseName + "\n" + query;
    }

    /**
     * Whether AI Helper Plus tools are enabled and available.
     */
    public static boolean isAiHelperPlusEnabled() {
        // Both the feature flag and the user setting must be on.
        return FeatureFlags.AI_HELPER_PLUS.isEnabled() && AiSettings.getInstance().isAiHelperMongoMcpEnabled();
    }

    /**
     * Select the system prompt for the given context class.
     */
    public static String getSystemPrompt(Class contextClass) {
        if (null == contextClass) {
            return "";
        }
        // When the plus tools are enabled, the agent prompt replaces every context-specific
        // prompt.
        if (isAiHelperPlusEnabled()) {
            return AGENT_PROMPT;
        }
        // Classes are compared for exact equality, so a subclass of either target, or any other
        // class, gets FIND_PROMPT.
        if (contextClass.equals(IntelliShellTarget.class)) {
            return AiHelperUtils.FIND_OR_AGGREGATE_PROMPT;
        } else if (contextClass.equals(AggregationTarget.class)) {
            return AiHelperUtils.AGGREGATE_PROMPT;
        } else {
            return AiHelperUtils.FIND_PROMPT;
        }
    }

    /**
     * Create a default query request.
     */
    public static QueryRequest createDefaultQuery() {
        QueryRequest queryRequest = new QueryRequest();
        queryRequest.setOrder(SortOrder.FIRST);
        // The default request asks for 50 documents in SortOrder.FIRST order.
        queryRequest.setLimit(50);
        return queryRequest;
    }

    /** Null-safe check whether a DbConnection points to the same connection/database/collection as an ExportConnection. */
    public static boolean isSameConnection(DbConnection connection, ExportConnection exportConnection) {
        // Two nulls count as the same connection; exactly one null never does, and otherwise the
        // connection id, database and collection must all be equal.
        if (connection == null && exportConnection == null) return true;
        if (connection == null || exportConnection == null) return false;
        return Objects.equals(connection.getConnectionId(), exportConnection.getConnectionId()) &&
               Objects.equals(connection.getDatabase(), exportConnection.getDatabase()) &&
               Objects.equals(connection.getCollection(), exportConnection.getCollection());
    }

    /**
     * Deselect every field of a collection whose name is not in the given list.
     */
    public static void applyFieldSelection(CollectionInfo collection, List fields) {
        var fieldNames = new HashSet(fields);
        // Fields are only ever switched off here; a field that is already deselected stays
        // deselected even if its name is in the list.
        collection.getFieldInfos().forEach(f -> {
            if (!fieldNames.contains(f.getFieldName())) {
                f.setSelected(false);
            }
        });
    }

    /**
     * Enable or disable a group of SWT Controls.
     */
    public static void setControlsEnabled(Control[] controls, boolean enabled) {
        for (Control control : controls) {
            control.setEnabled(enabled);
        }
    }


    /**
     * Enable or disable a group of SWT ToolItems.
     */
    public static void setToolItemsEnabled(ToolItem[] toolItems, boolean enabled) {
        for (ToolItem toolItem : toolItems) {
            toolItem.setEnabled(enabled);
        }
    }

    /**
     * Set the foreground color of SWT Controls based on enabled state.
     */
    public static void setControlsForeground(Control[] controls, boolean enabled) {
        for (Control control : controls) {
            // When enabled is false, the text colour is faded with value 100 so the controls look
            // inactive; when true, they take the parent's foreground.
            control.setForeground(enabled ? control.getParent().getForeground() : ColorUtil.withAlpha(Theme.getColor("text"), 100));
        }
    }

    /**
     * Build a composite that grabs horizontal space and uses the given GridLayout.
     */
    public static Composite createFillComposite(Composite parent, GridLayout layout) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(layout);
        GridData gridData = GridDataBuilder.fill()
            .grab(true, false)
            .build();
        composite.setLayoutData(gridData);
        return composite;
    }

    /**
     * Same as createFillComposite except the GridData starts from GridDataBuilder.create() instead
     * of fill(); both grab extra horizontal space but not vertical space.
     */
    public static Composite createGridComposite(Composite parent, GridLayout layout) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(layout);
        GridData gridData = GridDataBuilder.create()
            .grab(true, false)
            .build();
        composite.setLayoutData(gridData);
        return composite;
    }


    /**
     * Build a default panel composite with a small-margin grid layout.
     */
    public static Composite createDefaultComposite(Composite parent) {
        // Zero base margins plus extended margins of 3, 3, 3 and 0.
        return createFillComposite(
            parent,
            GridLayoutBuilder.create()
                .margins(0, 0)
                .extendedMargins(3, 3, 3, 0)
                .build()
        );
    }

    private static boolean hasText(char[] chars) {
        return chars != null && chars.length != 0;
    }

    public static void bindPasswordText(PasswordCredential credential, Text text) {
        // The Text is filled only when the credential has characters; a null or empty value leaves
        // its current content unchanged.
        credential.withValue(chars -> {
            if (hasText(chars)) {
                text.setText(new String(chars));
            }
        });
    }

    public static String getConnectionString(ConnectionInfo connectionInfo) {
        // An unset connection yields an empty string instead of a built connection string.
        if (connectionInfo.getConnectionData().isUnset()) {
            return "";
        } else {
            return ConnectionStrings.build(connectionInfo.getConnectionData(), null, true, true, false, false);
        }
    }
}
