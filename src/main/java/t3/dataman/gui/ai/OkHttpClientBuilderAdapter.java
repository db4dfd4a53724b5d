/*
 * Wraps an OkHttp builder so LangChain4j can set timeouts on it and build an OkHttpClientAdapter
 * from it.
 */
package t3.dataman.gui.ai;

import dev.langchain4j.http.client.HttpClient;
import dev.langchain4j.http.client.HttpClientBuilder;

import java.time.Duration;

// Adapter to match LangChain4j's HttpClientBuilder interface
public class OkHttpClientBuilderAdapter implements HttpClientBuilder {

	private final okhttp3.OkHttpClient.Builder okHttpBuilder;
	/**
	 * The constructor applies these defaults, 10 seconds to connect and 60 to read, to the OkHttp
	 * builder, so they hold even if no setter is called.
	 */
	private Duration connectTimeoutValue = Duration.ofSeconds(10);
	private Duration readTimeoutValue = Duration.ofSeconds(60);

	public okhttp3.OkHttpClient.Builder getOkHttpBuilder() {
		return okHttpBuilder;
	}

	public OkHttpClientBuilderAdapter(okhttp3.OkHttpClient.Builder okHttpBuilder) {
		this.okHttpBuilder = okHttpBuilder;
		this.okHttpBuilder.connectTimeout(connectTimeoutValue);
		this.okHttpBuilder.readTimeout(readTimeoutValue);
	}

	@Override
	public Duration connectTimeout() {
		return connectTimeoutValue;
	}

	@Override
	public Duration readTimeout() {
		return readTimeoutValue;
	}

	@Override
	public HttpClientBuilder connectTimeout(Duration timeout) {
		// Each setter updates both the stored value and the OkHttp builder, so the getters stay in
		// step with the client.
		this.connectTimeoutValue = timeout;
		okHttpBuilder.connectTimeout(timeout);
		return this;
	}

	@Override
	public HttpClientBuilder readTimeout(Duration timeout) {
		this.readTimeoutValue = timeout;
		okHttpBuilder.readTimeout(timeout);
		return this;
	}

	@Override
	public HttpClient build() {
		// Each call builds a new OkHttpClient from the same builder.
		return new OkHttpClientAdapter(okHttpBuilder.build());
	}
}
