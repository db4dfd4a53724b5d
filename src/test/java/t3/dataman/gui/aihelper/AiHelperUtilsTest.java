/*
 * Pins down two AiHelperUtils rules: how formatQuery cuts the query out of a model answer and
 * rewrites its collection reference, and which system prompt each editor class gets, with and
 * without the MCP setting.
 */
package t3.dataman.gui.aihelper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import t3.dataman.gui.CollectionTarget;
import t3.dataman.gui.aggregation.editor.AggregationTarget;
import t3.dataman.gui.intellishell.IntelliShellTarget;
import t3.utils.export.source.ExportConnection;
import t3.utils.settings.groups.AiSettings;
import t3.utils.settings.groups.InMemorySettingsBackend;

/** The rules the AI Helper's answers and prompts rest on. */
class AiHelperUtilsTest {

    @Test
    void formatQueryKeepsOnlyTheQueryOnItsCollection() {
        UUID id = UUID.randomUUID();
        // Both sources share one UUID and the database "shop"; one collection name is a prefix of
        // the other and holds quotes, so matching must take the whole name.
        List<ExportConnection> sources = List.of(new ExportConnection(id, "shop", "my"), new ExportConnection(id, "shop", "my \"orders\""));
        String answer = "Here it is:\n```javascript\ndb.my \"orders\".find({\"qty\": 5})\n```";
        // Traced: the prose before the code fence is dropped, and db.my "orders".find(...) becomes
        // db.getCollection("my \"orders\"").find(...), with the quotes escaped inside the string
        // and the longer name matched rather than "my".
        assertEquals("db.getCollection(\"my \\\"orders\\\"\").find({\"qty\": 5})", AiHelperUtils.formatQuery(answer, sources, "shop", null));
        // A collection named only by a prefix of the name is left alone.
        assertEquals("db.myx.find()", AiHelperUtils.formatQuery("db.myx.find()", sources, "shop", null));
        // A null answer gives an empty string rather than an exception.
        assertEquals("", AiHelperUtils.formatQuery(null, sources, "shop", null));
    }

    @Test
    void systemPromptFollowsTheEditor() {
        // With fresh in-memory settings, each of the three editor classes gets its own prompt.
        AiSettings.initialize(new InMemorySettingsBackend());
        assertEquals(AiHelperUtils.FIND_OR_AGGREGATE_PROMPT, AiHelperUtils.getSystemPrompt(IntelliShellTarget.class));
        assertEquals(AiHelperUtils.AGGREGATE_PROMPT, AiHelperUtils.getSystemPrompt(AggregationTarget.class));
        assertEquals(AiHelperUtils.FIND_PROMPT, AiHelperUtils.getSystemPrompt(CollectionTarget.class));
        // With the MCP server on, every editor gets the agent prompt.
        AiSettings.getInstance().setAiHelperMongoMcpEnabled(true);
        assertEquals(AiHelperUtils.AGENT_PROMPT, AiHelperUtils.getSystemPrompt(IntelliShellTarget.class));
    }
}
