package app.brt;

import app.net.UpdateCheckCallback;

import com.android.volley.Response;

public final class XmlResponseListener implements Response.Listener {

	public final UpdateCheckCallback _updateCheckCallback;

	/**
	 * Constructor: Create new XmlResponseListener
	 * @param updateCheckCallback Callback notified with the response
	 */

	public XmlResponseListener(UpdateCheckCallback updateCheckCallback) {
		super();
		_updateCheckCallback = updateCheckCallback;
	}

	@Override
	public void onResponse(Object value) {
		// A non-string value fails this cast with ClassCastException.
		String response = (String) value;
		_updateCheckCallback.onVersionJsonReceived(response.toString());
	}
}
