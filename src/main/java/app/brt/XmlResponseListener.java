package app.brt;

import app.net.UpdateCheckCallback;

import com.android.volley.Response;

public final class XmlResponseListener implements Response.Listener<String> {

	public final UpdateCheckCallback callback;

	/**
	 * Constructor: Create new XmlResponseListener
	 * @param updateCheckCallback Callback notified with the response
	 */

	public XmlResponseListener(UpdateCheckCallback updateCheckCallback) {
		super();
		callback = updateCheckCallback;
	}

	@Override
	public void onResponse(String response) {
		callback.onVersionJsonReceived(response.toString());
	}
}
