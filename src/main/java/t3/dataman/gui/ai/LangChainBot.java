/*
 * Runs chats through a LangChain4j AI service backed by an OpenAI, Azure or Anthropic chat model,
 * with tools from an MCP client tied to the configured database connection. initialize builds the
 * model, the memory and the assistant once. configure and setToolsEnabled affect later chats,
 * because chat resets the tool delegate on every call. The system prompt lives in a field that the
 * assistant reads through a lambda, so chat sets it before each request.
 */
package t3.dataman.gui.ai;

import com.azure.core.http.ProxyOptions;

import dev.langchain4j.mcp.McpToolProvider;
import dev.langchain4j.mcp.client.McpClient;
import dev.langchain4j.memory.chat.MessageWindowChatMemory;
import dev.langchain4j.model.anthropic.AnthropicChatModel;
import dev.langchain4j.model.azure.AzureOpenAiChatModel;
import dev.langchain4j.model.chat.ChatModel;
import dev.langchain4j.model.chat.listener.ChatModelListener;
import dev.langchain4j.model.openai.OpenAiChatModel;
import dev.langchain4j.service.AiServices;
import dev.langchain4j.service.tool.ToolProvider;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.common.net.proxy.ProxySettings;
import app.utils.connman.ConnectionInfo;
import t3.dataman.gui.aihelper.AiHelperUtils;
import t3.dataman.gui.aihelper.CertificateUtils;
import t3.dataman.gui.prompt.AzureChatProvider;
import t3.dataman.gui.prompt.ChatMessages;
import t3.dataman.gui.prompt.ChatProvider;
import t3.dataman.gui.prompt.OpenAiChatProvider;
import t3.utils.settings.groups.AiSettings;

public class LangChainBot implements AiChatProvider {

	private final ChatProvider settings;
	/**
	 * Given to the assistant once at initialize; chat swaps its delegate, so tool changes need no
	 * rebuild.
	 */
	private final DelegatingToolProvider toolProviderHolder;
	/**
	 * Tools are on by default; false makes getToolProvider return null, so chats run without
	 * tools.
	 */
	private boolean toolsEnabled = true;
	private String connectionString;
	private String databaseName;
	/**
	 * Cache of the MCP tool provider for the current connection; configure clears it so that the
	 * next lookup builds one for the new connection.
	 */
	private ToolProvider mcpToolProvider;
	private Assistant assistant;
	/**
	 * Read by the assistant's system message provider at each request, not copied when the
	 * assistant is built.
	 */
	private String systemPrompt;

	public LangChainBot(AiSettings aiSettings) {
		this.settings = AiProviderFactory.createProvider(aiSettings);
		this.toolProviderHolder = new DelegatingToolProvider();
	}

	@Override
	public void setToolsEnabled(boolean toolsEnabled) {
		this.toolsEnabled = toolsEnabled;
	}

	@Override
	public boolean isReady() {
		return isUsable(settings);
	}

	@Override
	public void configure(ConnectionInfo connectionInfo, String databaseName) {
		// Clearing the cache first keeps a provider for the old connection from being reused.
		this.mcpToolProvider = null;
		this.connectionString = AiHelperUtils.getConnectionString(connectionInfo);
		this.databaseName = databaseName;
	}

	@Override
	public void refreshTools() {
		getToolProvider();
	}

	@Override
	public void initialize() {
		ChatModel chatModel;
		// If building the model fails, the error is logged and assistant stays null; chat then
		// returns a fixed failure text.
		try {
			ChatModelListener modelListener = createModelListener();
			chatModel = createChatModel(modelListener);
		} catch (Exception e) {
			Logger.error(e, "Failed to build a chat model");
			return;
		}

		// The window keeps the last ten messages, and the wrapper can narrow what the model sees
		// when its static switch is on.
		var messageWindowChatMemory = MessageWindowChatMemory.withMaxMessages(10);
		final SystemPreservingChatMemory systemPreservingMessageWindowChatMemory = new SystemPreservingChatMemory(messageWindowChatMemory);
		assistant = AiServices.builder(Assistant.class).chatModel(chatModel)
				.systemMessageProvider(memoryId -> this.systemPrompt).toolProvider(toolProviderHolder)
				.chatMemory(systemPreservingMessageWindowChatMemory).build();
	}

	@Override
	public String chat(ChatMessages chatMessages) {
		if (assistant == null) {
			return "Failed to get the AI Bot instance.";
		}
		// The delegate is set before each chat, so the tools follow the most recent configure. A
		// null delegate means no tools.
		toolProviderHolder.setDelegate(getToolProvider());
		// A system message from the caller replaces the default prompt; in both cases the database
		// name is appended below.
		if (chatMessages.getSystemMessage() != null) {
			this.systemPrompt = chatMessages.getSystemMessage().getContent();
		} else {
			this.systemPrompt =
					"You are an expert-level MongoDB agent. Your purpose is to help users with MongoDB-related questions by using the tools to query databases and provide accurate information. "
							+ "***CRITICAL INSTRUCTION: You MUST review the entire conversation history to correctly interpret follow-up questions or ambiguous requests. Always leverage the context to maintain conversational coherence.**"
							+ "***FINAL REQUIRED SUMMARY:** After providing the main answer, you **MUST** conclude your response with a separate, clear summary of the tools used. This summary must explicitly state the name of the tool(s) and the exact parameters applied to each tool call.";
		}
		// For example, database shop gives a prompt ending with the line Database name:'shop'; a
		// null name yields 'null'.
		this.systemPrompt = this.systemPrompt + "\n Database name:'" + databaseName + "'\n";
		// Only the user text is passed; earlier turns reach the model through the chat memory, not
		// through chatMessages.
		return assistant.chat(chatMessages.getUserText());
	}

	/**
	 * Subclasses can override this to supply other proxy settings.
	 */
	protected ProxySettings newProxySettings() {
		return new ProxySettings();
	}

	/**
	 * Builds the OkHttp builder shared by all three model types: an optional AiEndpoint
	 * interceptor, custom SSL from CertificateUtils and, when an address is set, the proxy with
	 * its optional authenticator.
	 */
	protected OkHttpClientBuilderAdapter createHttpClientBuilder() {
		final ProxySettings proxySettings = newProxySettings();
		final ProxyOptions proxyOptions = proxySettings.getProxyOptions();

		final TrustManagerFactory trustManagerFactory;
		final SSLContext sslContext;

		try {
			trustManagerFactory = CertificateUtils.createTrustManagerFactory();
			sslContext = CertificateUtils.createSslContext(trustManagerFactory);
		} catch (Exception e) {
			throw new RuntimeException("Failed to initialize SSL", e);
		}

		final OkHttpClient.Builder builder = new OkHttpClient.Builder();
		if (AiEndpoint.get() != null) {
			builder.addInterceptor(AiEndpoint.interceptor());
		}

		if (sslContext != null) {
			final X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
			builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
		}

		if (proxyOptions != null && proxyOptions.getAddress() != null) {
			final InetSocketAddress proxyAddress = proxyOptions.getAddress();
			final Proxy.Type proxyType = proxyOptions.getType().toProxyType();

			builder.proxy(new Proxy(proxyType, new InetSocketAddress(proxyAddress.getHostName(), proxyAddress.getPort())));
			CertificateUtils.createProxyAuthenticator(proxyOptions).ifPresent(builder::proxyAuthenticator);
		}


		return new OkHttpClientBuilderAdapter(builder);
	}

	protected ToolProvider getToolProvider() {
		// Returns null when tools are disabled or no connection string is set, and the delegating
		// provider treats null as no tools.
		if (!toolsEnabled) return null;
		if (mcpToolProvider != null) return mcpToolProvider;
		if (StringUtils.isNotBlank(connectionString)) {
			// The client comes from a registry keyed by connection string and is wrapped into a
			// provider only once per configure.
			McpClient client = McpClientRegistry.getClient(connectionString);
			this.mcpToolProvider = McpToolProvider.builder().mcpClients(List.of(client)).build();
		}
		return mcpToolProvider;
	}

	private ChatModel createChatModel(ChatModelListener modelListener) {
		final String[] apiKeyHolder = {null};
		settings.getSecret().withValue(chars -> apiKeyHolder[0] = new String(chars));
		final String apiKey = apiKeyHolder[0];
		if (apiKey == null || apiKey.isEmpty()) {
			throw new IllegalStateException("API key is not set. OpenAI model is unavailable.");
		}

		final String modelName = settings.getModel();
		final Double temperature = settings.getTemperature();
		final List<ChatModelListener> listeners = List.of(modelListener);
		final OkHttpClientBuilderAdapter httpClientBuilder = createHttpClientBuilder();

		// The provider type picks the model: OpenAI and Azure are checked, and anything else, such
		// as Claude, gets an Anthropic model.
		if (settings instanceof OpenAiChatProvider) {
			return OpenAiChatModel.builder().apiKey(apiKey).modelName(modelName).temperature(temperature).listeners(listeners)
					.httpClientBuilder(httpClientBuilder).build();
		}

		if (settings instanceof AzureChatProvider) {
			// Azure's model takes an Azure HttpClientProvider, so the OkHttp client is built here;
			// the cast holds because the adapter's build returns an OkHttpClientAdapter.
			final OkHttpClientAdapter okHttpClient = (OkHttpClientAdapter) httpClientBuilder.build();
			return AzureOpenAiChatModel.builder().endpoint(settings.getEndpoint()).apiKey(apiKey)
					.deploymentName(modelName).temperature(temperature).listeners(listeners)
					.httpClientProvider(new AzureHttpClientProvider(okHttpClient)).build();
		}

		return AnthropicChatModel.builder().apiKey(apiKey).modelName(modelName).temperature(temperature)
				.httpClientBuilder(httpClientBuilder).listeners(listeners).build();
	}

	private ChatModelListener createModelListener() {
		return new ChatModelLogger(this);
	}
}
