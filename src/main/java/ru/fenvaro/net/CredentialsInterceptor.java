/*
 * Request interceptor for the HTTP client that runs before each request is sent. It reads three
 * attributes from the execution context: the target auth state, the credentials provider and the
 * target host. When no auth scheme has been chosen yet, it sends basic authentication up front
 * with credentials matched to that host and port.
 */
package ru.fenvaro.net;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * Preemptively applies basic authentication using credentials from the
 * context's credentials provider.
 */
final class CredentialsInterceptor implements HttpRequestInterceptor {
	final ApiClient client;

	/**
	 * Creates an interceptor for the specified client.
	 * 
	 * @param client
	 *           The client.
	 */
	CredentialsInterceptor(ApiClient client) {
		this.client = client;
	}

	@Override
	public final void process(HttpRequest request, HttpContext context) {
		final AuthState state = (AuthState) context.getAttribute(ClientContext.TARGET_AUTH_STATE);
		final CredentialsProvider credProvider = (CredentialsProvider) context.getAttribute(ClientContext.CREDS_PROVIDER);
		final HttpHost targetHost = (HttpHost) context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);

		// A scheme already in the state is kept. All three context attributes must be present, or
		// this line throws a NullPointerException.
		if (state.getAuthScheme() == null) {
			final Credentials creds = credProvider.getCredentials(new AuthScope(targetHost.getHostName(), targetHost.getPort()));
			// With no matching credentials, the request goes out unauthenticated.
			if (creds != null) {
				state.setAuthScheme(new BasicScheme());
				state.setCredentials(creds);
			}
		}
	}
}
