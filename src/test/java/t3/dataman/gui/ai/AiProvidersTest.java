/*
 * Checks that the AI chat classes call the provider chosen in AiSettings, against an
 * AiProvidersStandIn whose URL is given through the dataman.ai.url property. Once per class, the
 * settings are set up in an in-memory backend with a HIGH temperature and a secret for each
 * provider. Each test then changes only the chosen model. The server records the last request body
 * and path per provider, and the tests inspect these for the model name, the temperature, the
 * Azure path and the number of messages sent.
 */
package t3.dataman.gui.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;

import stubs.AiProvidersStandIn;
import t3.dataman.gui.aihelper.AiHelperUtils;
import t3.dataman.gui.prompt.AzureChatProvider;
import t3.dataman.gui.prompt.ChatMessages;
import t3.dataman.gui.prompt.ClaudeChatProvider;
import t3.dataman.gui.prompt.OpenAiChatProvider;
import t3.utils.connman.aihelper.AiModel;
import t3.utils.connman.aihelper.AzureAiSettings;
import t3.utils.connman.aihelper.OpenAiSettings;
import t3.utils.connman.aihelper.TemperatureLevel;
import t3.utils.settings.groups.AiSettings;
import t3.utils.settings.groups.InMemorySettingsBackend;

/** The chat back-ends, as the AI settings choose them, against the AI providers' stand-in. */
class AiProvidersTest {

    private static AiProvidersStandIn standIn;

    @BeforeAll
    static void start() throws Exception {
        standIn = AiProvidersStandIn.start(0);
        System.setProperty("dataman.ai.url", standIn.getUrl());
        // initialize must come before getInstance, so that every later getInstance call shares
        // this in-memory backend.
        AiSettings.initialize(new InMemorySettingsBackend());
        AiSettings settings = AiSettings.getInstance();
        settings.setAiHelperTemperature(TemperatureLevel.HIGH);
        OpenAiSettings openAi = new OpenAiSettings();
        openAi.setSecretText("sk-open");
        settings.setOpenAiSettings(openAi);
        // The Claude settings reuse the OpenAiSettings type; only the secret is set.
        OpenAiSettings claude = new OpenAiSettings();
        claude.setSecretText("sk-ant");
        settings.setClaudeAiSettings(claude);
        AzureAiSettings azure = new AzureAiSettings();
        azure.setSecretText("azure-key");
        azure.setEndpoint("https://example.openai.azure.com");
        azure.setDeployment("orders-gpt");
        settings.setAzureAiSettings(azure);
    }

    @AfterAll
    static void stop() {
        System.clearProperty("dataman.ai.url");
        standIn.close();
    }

    /**
     * Each question carries two messages: a system prompt followed by a collection schema, then a
     * fixed user request.
     */
    private static ChatMessages question(String systemPrompt) {
        return new ChatMessages()
                .addSystemMessage(systemPrompt + "\n\nCollection name: 'orders'\nFields: qty(Int32),item(String)")
                .addUserMessage("orders with qty 5");
    }

    private static String ask(AiModel model) {
        AiSettings.getInstance().setAiHelperModel(model);
        DirectApiBot bot = new DirectApiBot(AiSettings.getInstance());
        // The bot must report ready before initialize and chat are called.
        assertTrue(bot.isReady());
        bot.initialize();
        return bot.chat(question(AiHelperUtils.FIND_PROMPT));
    }

    @Test
    void directApiBotAsksTheProviderTheSettingsChoose() {
        // The raw reply is passed through formatQuery before being compared with the expected find
        // call.
        assertEquals("db.orders.find({\"qty\": 5})", AiHelperUtils.formatQuery(ask(AiModel.OPENAI), java.util.List.of(), "shop", null));
        JsonObject openAi = standIn.getLastRequest("openai");
        assertEquals("gpt-4o", openAi.get("model").getAsString());
        // The same HIGH level is expected to reach each provider as a different value: 1.7 for
        // OpenAI here and 0.8 for Claude below.
        assertEquals(1.7, openAi.get("temperature").getAsDouble(), 1e-9);

        assertTrue(ask(AiModel.CLAUDEAI).contains("db.orders.find({\"qty\": 5})"));
        JsonObject claude = standIn.getLastRequest("anthropic");
        assertEquals("claude-opus-4-1-20250805", claude.get("model").getAsString());
        assertEquals(0.8, claude.get("temperature").getAsDouble(), 1e-9);

        // Azure sends to the endpoint of the settings, naming the deployment of the settings.
        assertTrue(ask(AiModel.AZUREAI).contains("db.orders.find({\"qty\": 5})"));
        assertEquals("/openai/deployments/orders-gpt/chat/completions", standIn.getLastPath("azure"));
    }

    @Test
    void inRestrictedModeDirectApiBotSaysItSendsNothing() {
        // The flag is set as a system property and cleared in finally, so other tests do not run
        // in restricted mode.
        System.setProperty("dataman.flags.RESTRICTED_MODE", "true");
        try {
            // In restricted mode, ask is expected to fail with IllegalStateException instead of
            // returning a reply.
            assertThrows(IllegalStateException.class, () -> ask(AiModel.OPENAI));
        } finally {
            System.clearProperty("dataman.flags.RESTRICTED_MODE");
        }
    }

    @Test
    void providerFollowsTheSettings() {
        AiSettings settings = AiSettings.getInstance();
        settings.setAiHelperModel(AiModel.OPENAI);
        assertInstanceOf(OpenAiChatProvider.class, AiProviderFactory.createProvider(settings));
        settings.setAiHelperModel(AiModel.CLAUDEAI);
        assertInstanceOf(ClaudeChatProvider.class, AiProviderFactory.createProvider(settings));
        settings.setAiHelperModel(AiModel.AZUREAI);
        // The cast holds because AZUREAI was just chosen; getModel is expected to give the
        // deployment name from the settings.
        AzureChatProvider azure = (AzureChatProvider) AiProviderFactory.createProvider(settings);
        assertEquals("https://example.openai.azure.com", azure.getEndpoint());
        assertEquals("orders-gpt", azure.getModel());
    }

    @Test
    void langChainBotRemembersTheConversation() {
        // Every model gets one bot that is asked two questions, so each provider's last recorded
        // request is that bot's second turn.
        for (AiModel model : AiModel.values()) {
            AiSettings.getInstance().setAiHelperModel(model);
            LangChainBot bot = new LangChainBot(AiSettings.getInstance());
            bot.initialize();
            assertTrue(bot.chat(question(AiHelperUtils.AGGREGATE_PROMPT)).contains("db.orders.aggregate("), model.name());
            bot.chat(question(AiHelperUtils.AGGREGATE_PROMPT));
        }
        // The second question goes with the first and its answer.
        assertEquals(4, standIn.getLastRequest("openai").getAsJsonArray("messages").size());
        assertEquals(3, standIn.getLastRequest("anthropic").getAsJsonArray("messages").size());
        assertEquals(4, standIn.getLastRequest("azure").getAsJsonArray("messages").size());
    }
}
