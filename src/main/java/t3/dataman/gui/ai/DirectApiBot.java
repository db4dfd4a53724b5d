/*
 * Sends chat requests straight through the OpenAI/Azure SDK or the Anthropic SDK. The provider
 * settings are fixed at construction. initialize must run before chat: it builds one client,
 * Anthropic for a Claude provider and OpenAI/Azure otherwise, and chat dispatches on the same
 * provider type. Both clients take their trust material from CertificateUtils or the system
 * certificates and their proxy from ProxySettings. In restricted mode initialize builds nothing.
 */
package t3.dataman.gui.ai;

import com.anthropic.client.AnthropicClient;
import com.anthropic.client.okhttp.AnthropicOkHttpClient;
import com.anthropic.core.http.ProxyAuthenticator;
import com.anthropic.models.messages.ContentBlock;
import com.anthropic.models.messages.Message;
import com.anthropic.models.messages.MessageCreateParams;
import com.azure.ai.openai.OpenAIClient;
import com.azure.ai.openai.OpenAIClientBuilder;
import com.azure.ai.openai.models.ChatCompletions;
import com.azure.ai.openai.models.ChatCompletionsOptions;
import com.azure.core.credential.AzureKeyCredential;
import com.azure.core.credential.KeyCredential;
import com.azure.core.http.HttpClient;
import com.azure.core.http.ProxyOptions;
import com.azure.core.http.netty.NettyAsyncHttpClientBuilder;
import com.azure.core.util.Configuration;

import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.resolver.DefaultAddressResolverGroup;

import java.io.ByteArrayInputStream;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.pmw.tinylog.Logger;

import t3.common.net.proxy.ProxySettings;
import t3.dataman.gui.aihelper.CertificateUtils;
import t3.dataman.gui.prompt.ChatMessages;
import t3.dataman.gui.prompt.ChatProvider;
import t3.dataman.gui.prompt.ClaudeChatProvider;
import t3.utils.certs.trust.CertificateSource;
import t3.utils.FeatureFlags;
import t3.utils.settings.groups.AiSettings;

public class DirectApiBot implements AiChatProvider {

	/**
	 * Provider chosen by AiProviderFactory; its type decides which client is built and used.
	 */
	private final ChatProvider settings;
	/**
	 * Stays null until initialize runs for a non-Claude provider with a non-empty key.
	 */
	private OpenAIClient openAiClient;
	private AnthropicClient anthropicClient;

	public DirectApiBot(final AiSettings aiSettings) {
		this.settings = AiProviderFactory.createProvider(aiSettings);
	}

	@Override
	public boolean isReady() {
		return isUsable(settings);
	}

	@Override
	public void initialize() {
		if (FeatureFlags.isRestrictedMode()) {
			return;
		}

		final ProxySettings proxySettings = new ProxySettings();
		final ProxyOptions proxyOptions = proxySettings.getProxyOptions();

		// Only one client is created; the other field stays null.
		if (settings instanceof ClaudeChatProvider) {
			initAnthropic(proxyOptions);
			return;
		}
		initOpenAi(proxyOptions);
	}

	@Override
	public String chat(ChatMessages chatMessages) {
		// In a restricted environment initialize builds no client, so there is nothing to send with.
		if (openAiClient == null && anthropicClient == null) {
			throw new IllegalStateException("The AI Helper sends no requests in restricted mode.");
		}
		if (settings instanceof ClaudeChatProvider) {
			return chatWithAnthropic(chatMessages);
		}
		return chatWithOpenAi(chatMessages);
	}

	private void initOpenAi(final ProxyOptions proxyOptions) {
		// The key is readable only inside the withValue callback, so the client is built there; a
		// null or empty value leaves openAiClient null.
		settings.getSecret().withValue(chars -> {
			if (chars == null || chars.length == 0) return;
			final String key = new String(chars);
			if (!key.isEmpty()) {
				// Azure providers get an AzureKeyCredential, and all others get a KeyCredential.
				final OpenAIClientBuilder builder = new OpenAIClientBuilder()
						.credential(settings.isAzure() ? new AzureKeyCredential(key) : new KeyCredential(key));
				configureOpenAiBuilder(builder, proxyOptions);
				// The endpoint is set only for Azure, from the endpoint of the Azure settings
				// (AzureChatProvider gives it as its endpoint).
				if (settings.isAzure() && settings.getEndpoint() != null) {
					builder.endpoint(settings.getEndpoint());
				}
				openAiClient = builder.buildClient();
			}
		});
	}

	private void configureOpenAiBuilder(OpenAIClientBuilder builder, ProxyOptions proxyOptions) {
		builder.httpClient(createHttpClient(proxyOptions));
		// The extra pipeline policy is added only when AiEndpoint.get() returns a value.
		if (AiEndpoint.get() != null) {
			builder.addPolicy(AiEndpoint.pipelinePolicy());
		}
	}

	public String chatWithOpenAi(ChatMessages chatMessages) {
		// A one-element array lets the lambda write the key out, because a captured local variable
		// must be effectively final.
		final String[] apiKeyHolder = {null};
		settings.getSecret().withValue(chars -> apiKeyHolder[0] = new String(chars));
		final String apiKey = apiKeyHolder[0];
		if (apiKey.isEmpty()) {
			return null;
		}

		// The messages are converted to the Azure SDK form, and the temperature comes from the
		// provider settings.
		final ChatCompletionsOptions options = new ChatCompletionsOptions(chatMessages.toAzureMessages()).setTemperature(settings.getTemperature());
		// For Azure the model is the deployment name of the Azure settings.
		final ChatCompletions chatCompletions = openAiClient.getChatCompletions(settings.getModel(), options);
		// Only the first choice's content is returned; a null result or an empty list of choices
		// gives null.
		if (chatCompletions != null && !chatCompletions.getChoices().isEmpty()) {
			return chatCompletions.getChoices().get(0).getMessage().getContent();
		}
		return null;
	}

	/**
	 * Builds a Netty-based Azure HTTP client that trusts the system certificate set, which is
	 * converted to PEM because SslContextBuilder reads trust material from a PEM stream.
	 */
	private HttpClient createHttpClient(final ProxyOptions proxyOptions) {
		try {
			// Get the system certificates
			final var systemCerts = CertificateSource.SYSTEM.getCertificates();

			// Convert certificates to PEM string format
			final String pemCerts = CertificateUtils.toPemString(systemCerts);

			// Create SslContext using the certificates from CertificateUtils
			final SslContext sslContext = SslContextBuilder
					.forClient()
					.trustManager(new ByteArrayInputStream(pemCerts.getBytes(StandardCharsets.UTF_8)))
					.build();

			// Configure Netty HttpClient with the SSL context
			final reactor.netty.http.client.HttpClient nettyClient = reactor.netty.http.client.HttpClient.create()
					.resolver(DefaultAddressResolverGroup.INSTANCE)
					.secure(ssl -> ssl.sslContext(sslContext));

			// Build Azure NettyAsyncHttpClient with the configured client
			final NettyAsyncHttpClientBuilder builder = new NettyAsyncHttpClientBuilder(nettyClient);
			if (null != proxyOptions) {
				builder.proxy(proxyOptions);
			} else {
				// With no proxy, Configuration.NONE gives the builder an empty configuration, so
				// it picks up no proxy settings from the global configuration or the environment.
				builder.configuration(Configuration.NONE);
			}
			return builder.build();
		} catch (Exception e) {
			Logger.error(e, "Failed to build HttpClient for OpenAI with system certs");
			// Any failure in loading certificates or building SSL is logged and rethrown
			// unchecked, so initialize fails instead of returning normally.
			throw new RuntimeException("SSL configuration failed", e);
		}
	}

	/**
	 * Builds the Anthropic OkHttp client with the CertificateUtils trust manager and SSL socket
	 * factory and the ProxySettings proxy; when CertificateUtils yields an authenticator, it also
	 * adds basic proxy credentials from the proxy options.
	 */
	private void initAnthropic(final ProxyOptions proxyOptions) {
		settings.getSecret().withValue(chars -> {
			if (chars == null || chars.length == 0) return;
			final String key = new String(chars);
			if (!key.isEmpty()) {
				final TrustManagerFactory trustManagerFactory;
				final SSLContext sslContext;

				try {
					trustManagerFactory = CertificateUtils.createTrustManagerFactory();
					sslContext = CertificateUtils.createSslContext(trustManagerFactory);
				} catch (Exception e) {
					// SSL setup failures leave the callback as unchecked exceptions.
					throw new RuntimeException(e);
				}

				// The factory's first trust manager is cast to X509TrustManager, and
				// AiEndpoint.baseUrl receives the public Anthropic API URL.
				anthropicClient = AnthropicOkHttpClient.builder()
						.sslSocketFactory(sslContext.getSocketFactory())
						.proxy(null != proxyOptions ? Optional.of(new Proxy(proxyOptions.getType().toProxyType(), proxyOptions.getAddress())) : Optional.empty())
						.proxyAuthenticator(CertificateUtils.createProxyAuthenticator(proxyOptions).map(auth -> ProxyAuthenticator.basic(proxyOptions.getUsername(), proxyOptions.getPassword())))
						.trustManager((X509TrustManager) trustManagerFactory.getTrustManagers()[0])
						.apiKey(key)
						.baseUrl(AiEndpoint.baseUrl("https://api.anthropic.com"))
						.build();
			}
		});
	}

	public String chatWithAnthropic(ChatMessages chatMessages) {
		final String[] apiKeyHolder = {null};
		settings.getSecret().withValue(chars -> apiKeyHolder[0] = new String(chars));
		final String apiKey = apiKeyHolder[0];
		// A missing or empty key returns null without calling the API.
		if (apiKey == null || apiKey.isEmpty()) {
			return null;
		}
		// Build request
		var builder = MessageCreateParams.builder()
				.model(settings.getModel())
				.maxTokens(4000L)
				.messages(chatMessages.toAnthropicMessages());

		// Temperature is sent only when it is configured; the 4000-token cap above bounds each
		// reply.
		if (settings.getTemperature() != null) {
			builder.temperature(settings.getTemperature());
		}

		MessageCreateParams request = builder.build();
		// Send request
		Message response = anthropicClient.messages().create(request);
		return extractText(response);
	}

	/**
	 * Returns the text of the first content block only; a null response, empty content or a null
	 * first block gives null.
	 */
	public static String extractText(Message response) {
		if (response != null && !response.content().isEmpty()) {
			final ContentBlock block = response.content().get(0);
			if (null != block) {
				return block.asText().text();
			}
		}
		return null;
	}

	public OpenAIClient getOpenAiClient() {
		return openAiClient;
	}

	public AnthropicClient getAnthropicClient() {
		return anthropicClient;
	}
}
