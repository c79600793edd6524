package app.brt;

import app.net.NavigationCallbacks;

import java.io.UnsupportedEncodingException;

public final class XmlRequest extends com.android.volley.toolbox.StringRequest {
	public final String body;

	/**
	 * Constructor: Create new XmlRequest
	 * @param url
	 *            The URL to which the request is sent
	 * @param successResponse
	 *            The function that is called when the request is successfully sent
	 * @param errorResponse
	 *            The function that is called when the error occurred
	 * @param body
	 *            The request string message
	 */
	public XmlRequest(String url, XmlResponseListener successResponse,
			NavigationCallbacks errorResponse, String body) {
		super(Method.POST, url, successResponse, errorResponse);
		this.body = body;
	}

	@Override
	public byte[] getBody() {
		try {
			// Encoded as ISO-8859-1 to match the charset declared in getBodyContentType(); characters outside it
			// become substitutes. A null body yields no payload.
			return this.body == null ? null : this.body.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException uee) {
			return null;
		}
	}

	@Override
	public String getBodyContentType() {
		// Must agree with the encoding in getBody(); changing one without the other makes the server
		// decode wrongly.
		return "text/xml; charset=ISO-8859-1";
	}
}
