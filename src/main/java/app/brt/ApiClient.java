/*
 * Sends blocking HTTP requests to remote web services with OkHttp and returns each response body
 * as a string. It returns an empty string when the call fails with an I/O error or the body cannot
 * be read. Each synchronous method builds a fresh client with its own read timeout, and each POST
 * adds a hostname verifier that defers to the platform default. These methods run on the calling
 * thread, so Android callers must keep them off the main thread. Several methods read the token in
 * AppGlobals.authInfo, which must be set first. enqueueRequest instead hands an XML POST to a
 * shared, lazily created request queue whose listeners report to the given callback.
 */
package app.brt;

import android.content.Context;
import android.net.Uri;

import app.net.NavigationCallbacks;
import app.net.UpdateCheckCallback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class ApiClient {

	/**
	 * Fetch a page from the services API.
	 *
	 * @param pageName api page identifier
	 * @return response body, or empty string on error
	 */
	public static String fetchPage(final String pageName) {

		// A new client is made on every call and derived through newBuilder so its read timeout
		// can be changed. Here the read timeout is 2000 seconds, much longer than the 20- and
		// 30-second read timeouts the POST methods use.
		final OkHttpClient httpClient = new OkHttpClient();
		final OkHttpClient.Builder bootstrap = httpClient.newBuilder();
		bootstrap.readTimeout(2000, TimeUnit.SECONDS);
		final OkHttpClient client = bootstrap.build();

		final Request.Builder requestBuilder = new Request.Builder();
		// The URL is the page path plus pageName, followed by fixed token and lang query
		// parameters. For example, pageName "faq" on a device set to Italian ends with "lang=IT".
		// pageName goes into the path as given, so a '?' or '/' in it changes the URL's structure.
		requestBuilder.url("https://services.carrier.example/api/v1/page/" + pageName
				+ "?token=YOUR_API_TOKEN&lang=" + AppUtils.getLanguageCode());
		requestBuilder.method("GET", null);

		final Request request = requestBuilder.build();

		try {
			// execute() blocks until the response arrives or the call fails. A connection failure
			// or timeout surfaces as IOException, which is printed before the empty string is
			// returned. Callers cannot tell that empty string from a server that sent an empty
			// body.
			Response response = client.newCall(request).execute();
			try {
				// string() reads and decodes the whole body, and the response is closed on both
				// the success and the IllegalStateException path. HTTP error statuses are not
				// treated as failures, so their bodies are returned like any other.
				String result = response.body().string();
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

		final OkHttpClient httpClient = new OkHttpClient();
		final OkHttpClient.Builder bootstrap = httpClient.newBuilder();
		bootstrap.readTimeout(2000, TimeUnit.SECONDS);
		final OkHttpClient client = bootstrap.build();

		final Request.Builder requestBuilder = new Request.Builder();
		// pudoListUrl ends in "lang=", so appending the language code gives a URL ending "lang=IT"
		// or "lang=EN".
		requestBuilder.url(AppGlobals.pudoListUrl + AppUtils.getLanguageCode());
		requestBuilder.method("GET", null);

		final Request request = requestBuilder.build();

		try {
			// Error handling matches fetchPage: I/O failures and unreadable bodies both yield the
			// empty string.
			Response response = client.newCall(request).execute();
			try {
				String result = response.body().string();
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
		OkHttpClient httpClient = new OkHttpClient();
		OkHttpClient.Builder bootstrap = httpClient.newBuilder();
		// StrictHostnameVerifier applies the platform default hostname check, the same check the
		// anonymous verifiers in the other POST methods perform.
		bootstrap.hostnameVerifier(new StrictHostnameVerifier());
		// The 20-second read timeout is written in milliseconds.
		bootstrap.readTimeout(20_000, TimeUnit.MILLISECONDS);
		httpClient = bootstrap.build();
		/* END Step 1 */

		/* Step 2 */
		final String mediaType = "application/x-www-form-urlencoded";
		// The address is form-encoded, so '&' or '=' in it cannot break the field layout.
		String body = "isoLang=%s&brtCode=%s&depotCode=%s&address=%s";
		// isoLang is lower-cased, and the two codes are inserted without encoding. For example,
		// isoLang "IT", parcelCode "123", depotCode "45" and address "Via A & B" give
		// "isoLang=it&brtCode=123&depotCode=45&address=Via%20A%20%26%20B".
		body = String.format(body, isoLang.toLowerCase(), parcelCode, depotCode, Uri.encode(address));
		// The media type declares no charset, so OkHttp encodes the string as UTF-8.
		final RequestBody rb = RequestBody.create(MediaType.parse(mediaType), body);
		/* END Step 2 */

		/* Step 3 */
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url("https://api.carrier.example/carrier/v1/open/get-inflight-options-available");

		requestBuilder.method("POST", rb);

		/* Authorization headers */
		final String token = AppGlobals.authInfo.token;
		// The token is read from AppGlobals.authInfo on every call, so authInfo must be non-null
		// before this runs or a NullPointerException is thrown here.
		requestBuilder.addHeader("X-API-Auth", token);

		/* Content type for key-value pairs */
		requestBuilder.addHeader("Content-Type", mediaType);

		final Request request = requestBuilder.build();
		/* END Step 3 */

		/* Execute POST */
		try {
			Response response = httpClient.newCall(request).execute();
			try {
				String result = response.body().string();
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
		OkHttpClient httpClient = new OkHttpClient();
		OkHttpClient.Builder bootstrap = httpClient.newBuilder();
		// This anonymous verifier only defers to the platform default, which is the same check
		// StrictHostnameVerifier makes.
		bootstrap.hostnameVerifier(new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
			}
		});
		bootstrap.readTimeout(20000, TimeUnit.MILLISECONDS);
		httpClient = bootstrap.build();
		/* END Step 1 */

		/* Step 2 */
		final String mediaType = "application/x-www-form-urlencoded";
		// The body is sent exactly as given, so the caller must already have form-encoded it as
		// key=value pairs joined by '&'.
		final RequestBody rb = RequestBody.create(MediaType.parse(mediaType), body);
		/* END Step 2 */

		/* Step 3 */
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url("https://api.carrier.example/carrier/v1/open/set-inflight-options");

		requestBuilder.method("POST", rb);

		/* Authorization headers */
		final String token = AppGlobals.authInfo.token;
		requestBuilder.addHeader("X-API-Auth", token);

		/* Content type for key-value pairs */
		requestBuilder.addHeader("Content-Type", mediaType);

		final Request request = requestBuilder.build();
		/* END Step 3 */

		/* Execute POST */
		try {
			Response response = httpClient.newCall(request).execute();
			try {
				String result = response.body().string();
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
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		clientBuilder.hostnameVerifier(new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
			}
		});
		clientBuilder.readTimeout(20000, TimeUnit.MILLISECONDS);
		OkHttpClient httpClient = clientBuilder.build();

		/* Step 2 - build multipart request body */
		final String mediaType = "text/plain";
		MediaType.parse(mediaType);
		MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
		bodyBuilder.setType(MultipartBody.FORM);
		bodyBuilder.addFormDataPart("cmd", cmd);
		// Multipart form parts carry each value as raw text, so cmd and the confirmation code need
		// no URL-encoding.
		bodyBuilder.addFormDataPart("codiceConferma", confirmationCode);
		MultipartBody requestBody = bodyBuilder.build();

		/* Step 3 - build POST request with Bearer token */
		Request.Builder requestBuilder = new Request.Builder();
		// The caller's token is sent twice: here as a query parameter and below as a Bearer
		// Authorization header. AppGlobals is not read at all.
		requestBuilder.url(apiUrl + "?token=" + token);
		requestBuilder.method("POST", requestBody);

		String bearerToken = "Bearer " + token;
		requestBuilder.addHeader("Authorization", bearerToken);

		Request request = requestBuilder.build();

		/* Step 4 - execute request */
		try {
			Response response = httpClient.newCall(request).execute();
			try {
				String result = response.body().string();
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
		OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
		builder.hostnameVerifier(new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
			}
		});
		// This 30-second read timeout is the longest of all the POST methods.
		builder.readTimeout(30_000, TimeUnit.MILLISECONDS);
		OkHttpClient httpClient = builder.build();
		/* END Step 1 */

		/* Step 2 */
		final String mediaType = "text/plain";
		MediaType.parse(mediaType);

		MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
		bodyBuilder.setType(MultipartBody.FORM);
		// cmd is the only form field in this request.
		bodyBuilder.addFormDataPart("cmd", cmd);
		MultipartBody requestBody = bodyBuilder.build();
		/* END Step 2 */

		/* Step 3 */
		Request.Builder requestBuilder = new Request.Builder();
		// The query string carries a fixed token, while the caller's token goes only into the
		// Bearer header.
		requestBuilder.url(apiUrl + "?token=YOUR_API_TOKEN");
		requestBuilder.method("POST", requestBody);

		String bearerToken = "Bearer " + token;
		requestBuilder.addHeader("Authorization", bearerToken);

		Request request = requestBuilder.build();
		/* END Step 3 */

		/* Step 4 */
		try {
			Response response = httpClient.newCall(request).execute();
			try {
				String result = response.body().string();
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
	 * Queues an asynchronous POST instead of blocking. XmlRequest sends the body as ISO-8859-1
	 * text/xml. On success, XmlResponseListener passes the response string to
	 * updateCheckCallback.onVersionJsonReceived. Errors go to the NavigationCallbacks listener
	 * built from the same callback.
	 */
	public static void enqueueRequest(final UpdateCheckCallback updateCheckCallback,
			final Context context, final String body, final String url) {
		RequestQueueHolder queue;
		// The holder is checked and created inside one block under the class lock, so two threads
		// cannot create two holders. It keeps the context from the first call, and contexts passed
		// later are ignored.
		synchronized (RequestQueueHolder.class) {
			if (RequestQueueHolder.instance == null) {
				RequestQueueHolder.instance = new RequestQueueHolder(context);
			}
			queue = RequestQueueHolder.instance;
		}
		queue.add(new XmlRequest(url, new XmlResponseListener(updateCheckCallback),
				new NavigationCallbacks(updateCheckCallback), body));
	}

	/**
	 * Query PUDO points for a given depot and address.
	 */
	public static String getPudoByDepot(String address, String depotCode, String isoLang) {
		/* Step 1 */
		OkHttpClient httpClient = new OkHttpClient();
		OkHttpClient.Builder bootstrap = httpClient.newBuilder();
		bootstrap.hostnameVerifier(new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
			}
		});
		bootstrap.readTimeout(20000, TimeUnit.MILLISECONDS);
		httpClient = bootstrap.build();
		/* END Step 1 */

		/* Step 2 */
		final String mediaType = "application/x-www-form-urlencoded";
		String body = "isoLang=%s&depotCode=%s&address=%s";
		// Unlike postInflightOptions, isoLang keeps its original case here; only the address is
		// encoded.
		body = String.format(body, isoLang, depotCode, Uri.encode(address));
		final RequestBody rb = RequestBody.create(MediaType.parse(mediaType), body);
		/* END Step 2 */

		/* Step 3 */
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url("https://api.carrier.example/carrier/v1/open/get-pudo-by-depot");

		requestBuilder.method("POST", rb);

		/* Authorization headers */
		final String token = AppGlobals.authInfo.token;
		requestBuilder.addHeader("X-API-Auth", token);

		/* Content type for key-value pairs */
		requestBuilder.addHeader("Content-Type", mediaType);

		final Request request = requestBuilder.build();
		/* END Step 3 */

		/* Execute POST */
		try {
			Response response = httpClient.newCall(request).execute();
			try {
				String result = response.body().string();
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
		OkHttpClient httpClient = new OkHttpClient();
		OkHttpClient.Builder bootstrap = httpClient.newBuilder();
		bootstrap.hostnameVerifier(new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
			}
		});
		bootstrap.readTimeout(20000, TimeUnit.MILLISECONDS);
		httpClient = bootstrap.build();
		/* END Step 1 */

		/* Step 2 */
		final String mediaType = "application/x-www-form-urlencoded";
		String body = "payload=%s|YOUR_REGISTER_SECRET|%s";
		// The identifier is inserted without encoding on both sides of a fixed middle value,
		// separated by '|'. For example, identifier "abc" gives "payload=abc|…|abc".
		body = String.format(body, identifier, identifier);
		final RequestBody rb = RequestBody.create(MediaType.parse(mediaType), body);
		/* END Step 2 */

		/* Step 3 */
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url("https://api.carrier.example/carrier/v1/open/register");

		// This is the only url-encoded form POST here without an X-API-Auth header, so it does not
		// depend on AppGlobals.authInfo.
		requestBuilder.method("POST", rb);

		/* Content type for key-value pairs */
		requestBuilder.addHeader("Content-Type", mediaType);

		final Request request = requestBuilder.build();
		/* END Step 3 */

		/* Execute POST */
		try {
			Response response = httpClient.newCall(request).execute();
			try {
				String result = response.body().string();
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
	 * Follows the same flow as confirmPickup, with the five booking fields added as extra
	 * multipart parts after cmd. The caller's token again goes in both the query string and the
	 * Bearer header.
	 */
	public static String submitBooking(String cmd, String apiUrl, String token,
			final String Nome, final String Cognome, final String Email,
			final String Data, final String Fascia) {
		/* Step 1 - configure http client */
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		clientBuilder.hostnameVerifier(new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
			}
		});
		clientBuilder.readTimeout(20000, TimeUnit.MILLISECONDS);
		OkHttpClient httpClient = clientBuilder.build();

		/* Step 2 - build multipart request body */
		MediaType.parse("text/plain");
		MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
		bodyBuilder.setType(MultipartBody.FORM);
		bodyBuilder.addFormDataPart("cmd", cmd);
		bodyBuilder.addFormDataPart("Nome", Nome);
		bodyBuilder.addFormDataPart("Cognome", Cognome);
		bodyBuilder.addFormDataPart("Email", Email);
		bodyBuilder.addFormDataPart("Data", Data);
		bodyBuilder.addFormDataPart("Fascia", Fascia);
		MultipartBody requestBody = bodyBuilder.build();

		/* Step 3 - build POST request with Bearer token */
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(apiUrl + "?token=" + token);
		requestBuilder.method("POST", requestBody);

		String bearerToken = "Bearer " + token;
		requestBuilder.addHeader("Authorization", bearerToken);

		Request request = requestBuilder.build();

		/* Step 4 - execute request */
		try {
			Response response = httpClient.newCall(request).execute();
			try {
				String result = response.body().string();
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
	 * This is a generic form POST: the caller supplies the full URL and an already-encoded body.
	 * Authentication uses AppGlobals.authInfo.token, as in the in-flight and PUDO methods.
	 */
	public static String postRequest(String body, String url) {
		/* Step 1 - Build http client */
		OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
		builder.hostnameVerifier(new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
			}
		});
		builder.readTimeout(20000, TimeUnit.MILLISECONDS);
		OkHttpClient httpClient = builder.build();

		/* Step 2 - Create request body */
		final String mediaType = "application/x-www-form-urlencoded";
		final RequestBody requestBody = RequestBody.create(MediaType.parse(mediaType), body);

		/* Step 3 - Create POST request */
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		requestBuilder.method("POST", requestBody);

		final String token = AppGlobals.authInfo.token;
		requestBuilder.addHeader("X-API-Auth", token);

		/* Content type for key-value pairs */
		requestBuilder.addHeader("Content-Type", mediaType);

		Request request = requestBuilder.build();

		/* Step 4 - Execute request */
		try {
			Response response = httpClient.newCall(request).execute();
			try {
				String result = response.body().string();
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
