package t3.dataman.gui.ai;

import com.azure.core.http.HttpPipelineCallContext;
import com.azure.core.http.HttpPipelineNextPolicy;
import com.azure.core.http.HttpPipelinePosition;
import com.azure.core.http.HttpResponse;
import com.azure.core.http.policy.HttpPipelinePolicy;

import java.net.URI;
import java.net.URISyntaxException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;

import reactor.core.publisher.Mono;

/**
 * Where the AI clients send their requests: the providers' own addresses, unless the system
 * property dataman.ai.url names another server (scheme, host and port, such as the AI stand-in
 * in stubs/). Requests keep their path and query, so each provider's API is asked as usual.
 */
final class AiEndpoint {

	static final String PROPERTY = "dataman.ai.url";

	private AiEndpoint() {
	}

	/** The server named by the setting, or null when the providers' own addresses are used. */
	static URI get() {
		String value = System.getProperty(PROPERTY);
		// A blank value counts as unset. A malformed one makes URI.create throw
		// IllegalArgumentException.
		return value == null || value.isBlank() ? null : URI.create(value);
	}

	/** The given base address, or the server named by the setting. */
	static String baseUrl(String providerBase) {
		URI server = get();
		return server == null ? providerBase : server.toString();
	}

	/**
	 * Scheme, host and port come from the server. User info, path and query come from the request.
	 * The fragment is dropped. A server with no port (-1) leaves the port out.
	 */
	static String redirect(URI server, String url) {
		try {
			URI original = new URI(url);
			return new URI(server.getScheme(), original.getUserInfo(), server.getHost(), server.getPort(),
					original.getPath(), original.getQuery(), null).toString();
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(url, e);
		}
	}

	/** Moves each request of an OkHttp client to the server the setting names. */
	static Interceptor interceptor() {
		// Read once when the interceptor is built, so later changes to the property miss clients
		// made earlier. Build it only when get() is non-null.
		URI server = get();
		return chain -> chain.proceed(chain.request().newBuilder()
				.url(HttpUrl.get(redirect(server, chain.request().url().toString()))).build());
	}

	/**
	 * Moves each request of an Azure SDK client to the server the setting names. It runs after the
	 * key policy, which lets keys travel only over HTTPS.
	 */
	static HttpPipelinePolicy pipelinePolicy() {
		// Read once here, like the interceptor. Needs a non-null server.
		URI server = get();
		return new HttpPipelinePolicy() {
			@Override
			public Mono<HttpResponse> process(HttpPipelineCallContext context, HttpPipelineNextPolicy next) {
				context.getHttpRequest().setUrl(redirect(server, context.getHttpRequest().getUrl().toString()));
				return next.process();
			}

			@Override
			public HttpPipelinePosition getPipelinePosition() {
				// PER_RETRY runs on every attempt, so each retried request is moved again.
				return HttpPipelinePosition.PER_RETRY;
			}
		};
	}
}
