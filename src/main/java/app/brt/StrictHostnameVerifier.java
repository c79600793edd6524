/*
 * Hostname verifier that accepts a host only when the platform's default HttpsURLConnection
 * verifier does.
 */
package app.brt;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class StrictHostnameVerifier implements HostnameVerifier {
	@Override
	public boolean verify(final String hostname, final SSLSession session) {
		// Delegate to the platform's default hostname check.
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}
}
