package app.brt;

import app.net.UpdateCheckCallback;

import t0.p_2;

public final class XmlResponseListener implements p_2.b_2 {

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
	public void a(Object value) {
		// A non-string value fails this cast with ClassCastException.
		String response = (String) value;
		_updateCheckCallback.onVersionJsonReceived(response.toString());
	}
}
