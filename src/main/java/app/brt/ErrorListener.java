/*
 * Volley error listener that ends each failed request by calling onNoUpdateNeeded on its callback.
 */
package app.brt;

import app.net.UpdateCheckCallback;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import app.xml.JsonException;
import app.xml.XmlNode;

public final class ErrorListener implements Response.ErrorListener {

	public final UpdateCheckCallback callback;

	/**
	 * Constructor: Create new ErrorListener
	 * @param updateCheckCallback Callback notified when the request fails
	 */
	public ErrorListener(UpdateCheckCallback updateCheckCallback) {
		super();
		callback = updateCheckCallback;
	}

	@Override
	public void onErrorResponse(VolleyError vError) {
		// For errors other than timeouts, the response body is parsed as XML and its description
		// read. A missing response (NullPointerException) or bad XML is only printed, and the
		// callback runs either way.
		if (!(vError instanceof TimeoutError)) {
			try {
				final String xmlString = new String(vError.networkResponse.data);
				new XmlNode(xmlString).optString("description");
				this.callback.onNoUpdateNeeded();
				return;
			} catch (JsonException | NullPointerException e) {
				e.printStackTrace();
			}
		}
		this.callback.onNoUpdateNeeded();
	}
}
