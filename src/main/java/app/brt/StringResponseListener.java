package app.brt;

import app.net.UpdateCheckCallback;

import t0.p_2;

public final class StringResponseListener implements p_2.b_2 {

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
	public void a(Object value) {
		// Forwards the value unchanged; a null value reaches the callback as null.
		String response = (String) value;
		_updateCheckCallback.onVersionJsonReceived(response);
	}
}
