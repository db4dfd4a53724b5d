package t3.dataman.gui.ai;

import com.azure.core.http.HttpClient;
import com.azure.core.http.HttpClientProvider;
import com.azure.core.http.okhttp.OkHttpAsyncHttpClientBuilder;

import okhttp3.OkHttpClient;

// Custom HttpClientProvider that returns our OkHttpClient wrapped in Azure's adapter
public class AzureHttpClientProvider implements HttpClientProvider {

	/**
	 * The Azure SDK receives the same OkHttp instance, so it shares the TLS, proxy and timeout
	 * settings from LangChain's builder.
	 */
	private final OkHttpClient okHttpClient;

	public AzureHttpClientProvider(OkHttpClientAdapter okHttpClientAdapter) {
		// Extract the underlying OkHttpClient from our adapter
		this.okHttpClient = okHttpClientAdapter.getClient();
	}

	@Override
	public HttpClient createInstance() {
		// Wrap OkHttpClient with Azure's OkHttpAsyncHttpClientBuilder
		return new OkHttpAsyncHttpClientBuilder(okHttpClient).build();
	}
}
