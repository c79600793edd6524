package app.brt;

import a3.n_2;
import a3.q;
import a3.r_2;
import a3.s;
import a3.u_2;
import a3.v_2;
import a3.w_2;
import a3.x_2;
import a3.y_2;

import android.content.Context;
import android.net.Uri;

import app.net.NavigationCallbacks;
import app.net.UpdateCheckCallback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class ApiClient {

	/**
	 * Fetch a page from the services API.
	 *
	 * @param pageName api page identifier
	 * @return response body, or empty string on error
	 */
	public static String fetchPage(final String pageName) {

		final s httpClient = new s();
		final s.b_2 bootstrap = new s.b_2(httpClient);
		// The timeout is 2000 seconds here, about 33 minutes, unlike the 20 000 ms used by the
		// POST helpers.
		bootstrap.a(2000, TimeUnit.SECONDS);
		final s client = new s(bootstrap);

		final v_2.a_2 requestBuilder = new v_2.a_2();
		// pageName is concatenated without URL encoding, so it must already be URL-safe.
		requestBuilder.e("https://services.carrier.example/api/v1/page/" + pageName
				+ "?token=YOUR_API_TOKEN&lang=" + AppUtils.getLanguageCode());
		requestBuilder.c("GET", null);

		final v_2 request = requestBuilder.a();

		try {
			// Runs synchronously on the calling thread; it must not be called from the main
			// thread.
			y_2 response = new u_2(client, request).a();
			try {
				String result = response.h.F();
				response.close();
				return result;
			} catch (IllegalStateException e) {
				response.close();
				return "";
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Fetch the PUDO/filiali list from the services API.
	 *
	 * @return response body, or empty string on error
	 */
	public static String fetchPudoList() {

		final s httpClient = new s();
		final s.b_2 bootstrap = new s.b_2(httpClient);
		bootstrap.a(2000, TimeUnit.SECONDS);
		final s client = new s(bootstrap);

		final v_2.a_2 requestBuilder = new v_2.a_2();
		// getLanguageCode supplies only "IT" or "EN" to the trailing lang parameter.
		requestBuilder.e(AppGlobals.pudoListUrl + AppUtils.getLanguageCode());
		requestBuilder.c("GET", null);

		final v_2 request = requestBuilder.a();

		try {
			y_2 response = new u_2(client, request).a();
			try {
				String result = response.h.F();
				response.close();
				return result;
			} catch (IllegalStateException e) {
				response.close();
				return "";
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Query available in-flight options.
	 */
	public static String postInflightOptions(final String parcelCode, final String isoLang,
			final String depotCode, final String address) {
		/* Step 1 */
		s httpClient = new s();
		s.b_2 bootstrap = new s.b_2(httpClient);
		bootstrap.l = new StrictHostnameVerifier();
		// Twenty seconds, expressed in milliseconds.
		bootstrap.a(20_000, TimeUnit.MILLISECONDS);
		httpClient = new s(bootstrap);
		/* END Step 1 */

		/* Step 2 */
		final String mediaType = "application/x-www-form-urlencoded";
		// The address is form-encoded, so '&' or '=' in it cannot break the field layout.
		String body = "isoLang=%s&brtCode=%s&depotCode=%s&address=%s";
		// Only isoLang is lowercased; "IT" is sent as "it". A null isoLang throws here.
		body = String.format(body, isoLang.toLowerCase(), parcelCode, depotCode, Uri.encode(address));
		final w_2 rb = x_2.h(q.a(mediaType), body);
		/* END Step 2 */

		/* Step 3 */
		final v_2.a_2 requestBuilder = new v_2.a_2();
		requestBuilder.e("https://api.carrier.example/carrier/v1/open/get-inflight-options-available");

		requestBuilder.c("POST", rb);

		/* Authorization headers */
		final String token = AppGlobals.authInfo.token;
		n_2.a_2 headers = requestBuilder.c;
		// The static call runs before adding the header, in the same order as every other header
		// here; both take name and value.
		n_2.a_2.b("X-API-Auth", token);
		headers.a("X-API-Auth", token);

		/* Content type for key-value pairs */
		headers = requestBuilder.c;
		n_2.a_2.b("Content-Type", mediaType);
		headers.a("Content-Type", mediaType);

		final v_2 request = requestBuilder.a();
		/* END Step 3 */

		/* Execute POST */
		try {
			y_2 response = new u_2(httpClient, request).a();
			try {
				String result = response.h.F();
				response.close();
				return result;
			} catch (IllegalStateException e) {
				response.close();
				return "";
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Set in-flight options.
	 */
	public static String setInflightOptions(final String body) {
		/* Step 1 */
		s httpClient = new s();
		s.b_2 bootstrap = new s.b_2(httpClient);
		bootstrap.l = new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
			}
		};
		bootstrap.a(20000, TimeUnit.MILLISECONDS);
		httpClient = new s(bootstrap);
		/* END Step 1 */

		/* Step 2 */
		final String mediaType = "application/x-www-form-urlencoded";
		// The body is sent as given, so the caller must build and encode the form string.
		final w_2 rb = x_2.h(q.a(mediaType), body);
		/* END Step 2 */

		/* Step 3 */
		final v_2.a_2 requestBuilder = new v_2.a_2();
		requestBuilder.e("https://api.carrier.example/carrier/v1/open/set-inflight-options");

		requestBuilder.c("POST", rb);

		/* Authorization headers */
		final String token = AppGlobals.authInfo.token;
		n_2.a_2 headers = requestBuilder.c;
		n_2.a_2.b("X-API-Auth", token);
		headers.a("X-API-Auth", token);

		/* Content type for key-value pairs */
		headers = requestBuilder.c;
		n_2.a_2.b("Content-Type", mediaType);
		headers.a("Content-Type", mediaType);

		final v_2 request = requestBuilder.a();
		/* END Step 3 */

		/* Execute POST */
		try {
			y_2 response = new u_2(httpClient, request).a();
			try {
				String result = response.h.F();
				response.close();
				return result;
			} catch (IllegalStateException e) {
				response.close();
				return "";
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Confirm a pickup using the pickup booking API.
	 * Sends a multipart POST with a Bearer token authentication header.
	 *
	 * @param cmd the command identifier
	 * @param apiUrl the base pickup API URL
	 * @param token the current pickup access token
	 * @param confirmationCode the confirmation code
	 * @return response body string, or empty string on error
	 */
	public static String confirmPickup(String cmd, String apiUrl, String token, String confirmationCode) {
		/* Step 1 - configure http client */
		s.b_2 clientBuilder = new s.b_2(new s());
		clientBuilder.l = new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
			}
		};
		clientBuilder.a(20000, TimeUnit.MILLISECONDS);
		s httpClient = new s(clientBuilder);

		/* Step 2 - build multipart request body */
		final String mediaType = "text/plain";
		// The result is discarded, so the text/plain type does not affect the multipart body.
		q.a(mediaType);
		r_2.a_2 bodyBuilder = new r_2.a_2();
		// The multipart type must be set before adding parts so the body is built with it.
		bodyBuilder.c(r_2.g);
		bodyBuilder.a("cmd", cmd);
		bodyBuilder.a("codiceConferma", confirmationCode);
		r_2 requestBody = bodyBuilder.b();

		/* Step 3 - build POST request with Bearer token */
		v_2.a_2 requestBuilder = new v_2.a_2();
		// The token travels both in the query string and in the Authorization header.
		requestBuilder.e(apiUrl + "?token=" + token);
		requestBuilder.c("POST", requestBody);

		String bearerToken = "Bearer " + token;
		n_2.a_2 maps = requestBuilder.c;
		n_2.a_2.b("Authorization", bearerToken);
		maps.a("Authorization", bearerToken);

		v_2 request = requestBuilder.a();

		/* Step 4 - execute request */
		try {
			y_2 response = new u_2(httpClient, request).a();
			try {
				String result = response.h.F();
				response.close();
				return result;
			} catch (IllegalStateException e) {
				response.close();
				return "";
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Send a command to the booking API with Bearer token authentication.
	 *
	 * @param cmd the command to send
	 * @param apiUrl the base booking API URL
	 * @param token the current booking access token
	 * @return response body string, or empty string on error
	 */
	public static String sendCommand(String cmd, String apiUrl, String token) {
		/* Step 1 */
		s.b_2 builder = new s.b_2(new s());
		builder.l = new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
			}
		};
		// This command allows 30 seconds, longer than the 20-second limit of the others.
		builder.a(30_000, TimeUnit.MILLISECONDS);
		s httpClient = new s(builder);
		/* END Step 1 */

		/* Step 2 */
		final String mediaType = "text/plain";
		q.a(mediaType);

		r_2.a_2 bodyBuilder = new r_2.a_2();
		bodyBuilder.c(r_2.g);
		bodyBuilder.a("cmd", cmd);
		r_2 requestBody = bodyBuilder.b();
		/* END Step 2 */

		/* Step 3 */
		v_2.a_2 requestBuilder = new v_2.a_2();
		// The query token is the fixed constant, while the header uses the token parameter.
		requestBuilder.e(apiUrl + "?token=YOUR_API_TOKEN");
		requestBuilder.c("POST", requestBody);

		String bearerToken = "Bearer " + token;
		n_2.a_2 maps = requestBuilder.c;
		n_2.a_2.b("Authorization", bearerToken);
		maps.a("Authorization", bearerToken);

		v_2 request = requestBuilder.a();
		/* END Step 3 */

		/* Step 4 */
		try {
			y_2 response = new u_2(httpClient, request).a();
			try {
				String result = response.h.F();
				response.close();
				return result;
			} catch (IllegalStateException e) {
				response.close();
				return "";
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static void enqueueRequest(final UpdateCheckCallback updateCheckCallback,
			final Context context, final String body, final String url) {
		CameraUpdate vQueue;
		// Locking on the class makes lazy creation happen once even when several threads call at
		// the same time.
		synchronized (CameraUpdate.class) {
			if (CameraUpdate.instance == null) {
				CameraUpdate.instance = new CameraUpdate(context);
			}
			vQueue = CameraUpdate.instance;
		}
		// Asynchronous: this returns at once, and the callback receives the result later through
		// the listeners.
		vQueue.add(new XmlRequest(url, new XmlResponseListener(updateCheckCallback),
				new NavigationCallbacks(updateCheckCallback), body));
	}

	/**
	 * Query PUDO points for a given depot and address.
	 */
	public static String getPudoByDepot(String address, String depotCode, String isoLang) {
		/* Step 1 */
		s httpClient = new s();
		s.b_2 bootstrap = new s.b_2(httpClient);
		bootstrap.l = new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
			}
		};
		bootstrap.a(20000, TimeUnit.MILLISECONDS);
		httpClient = new s(bootstrap);
		/* END Step 1 */

		/* Step 2 */
		final String mediaType = "application/x-www-form-urlencoded";
		String body = "isoLang=%s&depotCode=%s&address=%s";
		// Unlike postInflightOptions, isoLang is sent without changing its case.
		body = String.format(body, isoLang, depotCode, Uri.encode(address));
		final w_2 rb = x_2.h(q.a(mediaType), body);
		/* END Step 2 */

		/* Step 3 */
		final v_2.a_2 requestBuilder = new v_2.a_2();
		requestBuilder.e("https://api.carrier.example/carrier/v1/open/get-pudo-by-depot");

		requestBuilder.c("POST", rb);

		/* Authorization headers */
		final String token = AppGlobals.authInfo.token;
		n_2.a_2 headers = requestBuilder.c;
		n_2.a_2.b("X-API-Auth", token);
		headers.a("X-API-Auth", token);

		/* Content type for key-value pairs */
		headers = requestBuilder.c;
		n_2.a_2.b("Content-Type", mediaType);
		headers.a("Content-Type", mediaType);

		final v_2 request = requestBuilder.a();
		/* END Step 3 */

		/* Execute POST */
		try {
			y_2 response = new u_2(httpClient, request).a();
			try {
				String result = response.h.F();
				response.close();
				return result;
			} catch (IllegalStateException e) {
				response.close();
				return "";
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String registerDevice(String identifier) {
		/* Step 1 */
		s httpClient = new s();
		s.b_2 bootstrap = new s.b_2(httpClient);
		bootstrap.l = new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
			}
		};
		bootstrap.a(20000, TimeUnit.MILLISECONDS);
		httpClient = new s(bootstrap);
		/* END Step 1 */

		/* Step 2 */
		final String mediaType = "application/x-www-form-urlencoded";
		// The identifier fills both placeholders, on either side of the fixed middle part.
		String body = "payload=%s|YOUR_REGISTER_SECRET|%s";
		body = String.format(body, identifier, identifier);
		final w_2 rb = x_2.h(q.a(mediaType), body);
		/* END Step 2 */

		/* Step 3 */
		final v_2.a_2 requestBuilder = new v_2.a_2();
		requestBuilder.e("https://api.carrier.example/carrier/v1/open/register");

		// This call sends no X-API-Auth header, so it works before any auth info exists.
		requestBuilder.c("POST", rb);

		n_2.a_2 headers;
		/* Content type for key-value pairs */
		headers = requestBuilder.c;
		n_2.a_2.b("Content-Type", mediaType);
		headers.a("Content-Type", mediaType);

		final v_2 request = requestBuilder.a();
		/* END Step 3 */

		/* Execute POST */
		try {
			y_2 response = new u_2(httpClient, request).a();
			try {
				String result = response.h.F();
				response.close();
				return result;
			} catch (IllegalStateException e) {
				response.close();
				return "";
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Each part is added in this order; a null value depends on how the builder handles it.
	 */
	public static String submitBooking(String cmd, String apiUrl, String token,
			final String Nome, final String Cognome, final String Email,
			final String Data, final String Fascia) {
		/* Step 1 - configure http client */
		s.b_2 clientBuilder = new s.b_2(new s());
		clientBuilder.l = new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
			}
		};
		clientBuilder.a(20000, TimeUnit.MILLISECONDS);
		s httpClient = new s(clientBuilder);

		/* Step 2 - build multipart request body */
		q.a("text/plain");
		r_2.a_2 bodyBuilder = new r_2.a_2();
		bodyBuilder.c(r_2.g);
		bodyBuilder.a("cmd", cmd);
		bodyBuilder.a("Nome", Nome);
		bodyBuilder.a("Cognome", Cognome);
		bodyBuilder.a("Email", Email);
		bodyBuilder.a("Data", Data);
		bodyBuilder.a("Fascia", Fascia);
		r_2 requestBody = bodyBuilder.b();

		/* Step 3 - build POST request with Bearer token */
		v_2.a_2 requestBuilder = new v_2.a_2();
		requestBuilder.e(apiUrl + "?token=" + token);
		requestBuilder.c("POST", requestBody);

		String bearerToken = "Bearer " + token;
		n_2.a_2 maps = requestBuilder.c;
		n_2.a_2.b("Authorization", bearerToken);
		maps.a("Authorization", bearerToken);

		v_2 request = requestBuilder.a();

		/* Step 4 - execute request */
		try {
			y_2 response = new u_2(httpClient, request).a();
			try {
				String result = response.h.F();
				response.close();
				return result;
			} catch (IllegalStateException e) {
				response.close();
				return "";
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String postRequest(String body, String url) {
		/* Step 1 - Build http client */
		s.b_2 builder = new s.b_2(new s());
		builder.l = new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
			}
		};
		builder.a(20000, TimeUnit.MILLISECONDS);
		s httpClient = new s(builder);

		/* Step 2 - Create request body */
		final String mediaType = "application/x-www-form-urlencoded";
		final w_2 requestBody = x_2.h(q.a(mediaType), body);

		/* Step 3 - Create POST request */
		v_2.a_2 requestBuilder = new v_2.a_2();
		requestBuilder.e(url);
		requestBuilder.c("POST", requestBody);

		// Same authentication as the other open endpoints: the token is in X-API-Auth, not in the
		// URL.
		final String token = AppGlobals.authInfo.token;
		n_2.a_2 headers = requestBuilder.c;
		n_2.a_2.b("X-API-Auth", token);
		headers.a("X-API-Auth", token);

		/* Content type for key-value pairs */
		headers = requestBuilder.c;
		n_2.a_2.b("Content-Type", mediaType);
		headers.a("Content-Type", mediaType);

		v_2 request = requestBuilder.a();

		/* Step 4 - Execute request */
		try {
			y_2 response = new u_2(httpClient, request).a();
			try {
				String result = response.h.F();
				response.close();
				return result;
			} catch (IllegalStateException e) {
				response.close();
				return "";
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
