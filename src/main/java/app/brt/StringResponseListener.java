package app.brt;

import app.net.UpdateCheckCallback;

import com.android.volley.Response;

public final class StringResponseListener implements Response.Listener {

	public final UpdateCheckCallback _updateCheckCallback;

	/**
	 * Constructor: Create new StringResponseListener
	 * @param updateCheckCallback Callback notified with the response
	 */

	public StringResponseListener(UpdateCheckCallback updateCheckCallback) {
		super();
		_updateCheckCallback = updateCheckCallback;
	}

	@Override
	public void onResponse(Object value) {
		// Forwards the value unchanged; a null value reaches the callback as null.
		String response = (String) value;
		_updateCheckCallback.onVersionJsonReceived(response);
	}
}
