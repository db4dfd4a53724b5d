/*
 * Checks the AI Helper Plus path end to end. An in-process MongoDB server holds one order, and an
 * AI provider server is reached through the dataman.ai.url property. A LangChainBot set up for
 * OpenAI with the MongoDB MCP setting on must answer with the stored item, and its request to the
 * provider must list a "find" tool. The test then checks McpClientRegistry.closeAll: the cached
 * client stops working, the mongodb-mcp-server child processes exit within ten seconds, and a
 * later lookup for the same connection string builds a new client. The finally block undoes the
 * property and stops both servers even when an assertion fails.
 */
package t3.dataman.gui.ai;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.utils.connman.ConnectionContext;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionManager;
import de.bwaldvogel.mongo.MongoServer;
import dev.langchain4j.mcp.client.McpClient;
import stubs.AiProvidersStandIn;
import stubs.MongoStandIn;
import t3.dataman.gui.aihelper.AiHelperUtils;
import t3.dataman.gui.prompt.ChatMessages;
import t3.utils.connman.aihelper.AiModel;
import t3.utils.connman.aihelper.OpenAiSettings;
import t3.utils.connman.model.HostEndpoint;
import t3.utils.settings.groups.AiSettings;
import t3.utils.settings.groups.InMemorySettingsBackend;

/** AI Helper Plus: the model queries MongoDB through the MongoDB MCP server (npx mongodb-mcp-server). */
class McpToolsTest {

    @Test
    void langChainBotHandsTheMcpToolsToTheModel() throws Exception {
        // Port 0 lets each server take a free port; the real port and URL are read back from the
        // server objects.
        MongoServer mongo = MongoStandIn.start(0);
        AiProvidersStandIn ai = AiProvidersStandIn.start(0);
        // The property is process-wide, so it is cleared in the finally block and does not leak
        // into other tests.
        System.setProperty("dataman.ai.url", ai.getUrl());
        ConnectionContext cc = new ConnectionContext();
        cc.setStandaloneServer(new HostEndpoint("127.0.0.1", mongo.getLocalAddress().getPort()));
        new ConnectionManager(new Shell(Display.getDefault()));
        // Try-with-resources closes the connection before the finally block stops the servers.
        try (ConnectionInfo connection = cc.connect()) {
            // This single document is what the model's answer must mention below.
            connection.getDatabase("shop").getCollection("orders").insertOne(new Document("item", "fountain pen").append("qty", 5));
            // Settings kept in memory, so nothing set here is written to stored preferences.
            AiSettings.initialize(new InMemorySettingsBackend());
            AiSettings settings = AiSettings.getInstance();
            settings.setAiHelperModel(AiModel.OPENAI);
            settings.setAiHelperMongoMcpEnabled(true);
            OpenAiSettings key = new OpenAiSettings();
            key.setSecretText("sk-open");
            settings.setOpenAiSettings(key);

            LangChainBot bot = new LangChainBot(settings);
            // Tools are switched on from AiHelperUtils.isAiHelperPlusEnabled rather than forced,
            // so the tool assertion below also depends on that check being true with these
            // settings.
            bot.setToolsEnabled(AiHelperUtils.isAiHelperPlusEnabled());
            bot.configure(connection, "shop");
            bot.initialize();
            String answer = bot.chat(new ChatMessages()
                    .addSystemMessage(AiHelperUtils.getSystemPrompt(Object.class) + "\n\nCollection name: 'orders'")
                    .addUserMessage("Which orders are there?"));

            assertTrue(answer.contains("fountain pen"), answer);
            // The provider server keeps the last request for each provider; a "name":"find" entry
            // there shows the MCP tool list went out with the question.
            assertTrue(ai.getLastRequest("openai").toString().contains("\"name\":\"find\""), "the MCP tools are offered");

            // The registry is looked up by connection string, so the same uri is used again for
            // the fresh client at the end.
            String uri = AiHelperUtils.getConnectionString(connection);
            McpClient client = McpClientRegistry.getClient(uri);
            // The server processes are captured before closeAll, because once they exit they can
            // no longer be found among the descendants.
            List<ProcessHandle> servers = ProcessHandle.current().descendants()
                    .filter(p -> p.info().commandLine().orElse("").contains("mongodb-mcp-server")).toList();
            McpClientRegistry.closeAll();
            // Any exception counts: the closed client must not list tools any more.
            assertThrows(Exception.class, client::listTools);
            // Deadline of 10,000 ms, polled every 100 ms; the assertion fails the test if a server
            // process outlives it.
            long end = System.currentTimeMillis() + 10_000;
            while (servers.stream().anyMatch(ProcessHandle::isAlive)) {
                assertTrue(System.currentTimeMillis() < end, "the server processes are stopped");
                Thread.sleep(100);
            }
            McpClient fresh = McpClientRegistry.getClient(uri);
            // A different instance shows that closeAll dropped the cached client instead of
            // keeping it.
            assertNotSame(client, fresh);
        } finally {
            // Closing again also stops the fresh client and anything left running after an earlier
            // failure.
            McpClientRegistry.closeAll();
            System.clearProperty("dataman.ai.url");
            ai.close();
            mongo.shutdownNow();
        }
    }
}
