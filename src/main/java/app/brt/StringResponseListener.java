package app.brt;

import app.net.UpdateCheckCallback;

import com.android.volley.Response;

public final class StringResponseListener implements Response.Listener<String> {

	public final UpdateCheckCallback callback;

	/**
	 * Constructor: Create new StringResponseListener
	 * @param updateCheckCallback Callback notified with the response
	 */

	public StringResponseListener(UpdateCheckCallback updateCheckCallback) {
		super();
		callback = updateCheckCallback;
	}

	@Override
	public void onResponse(String response) {
		// Forwards the value unchanged; a null value reaches the callback as null.
		callback.onVersionJsonReceived(response);
	}
}
