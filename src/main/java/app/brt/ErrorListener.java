package app.brt;

import app.net.UpdateCheckCallback;

import t0.p_2;
import t0.s;
import t0.t_2;

public final class ErrorListener implements p_2.a_2 {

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
	public void b(t_2 vError) {
		// All paths call onNoUpdateNeeded exactly once; the parse only logs on failure and its
		// result is unused.
		if (!(vError instanceof s)) {
			try {
				// Uses the platform default charset; missing response data throws
				// NullPointerException, which is caught.
				final String xmlString = new String(vError.b.a);
				new j3.c_2(xmlString).n("description");
				this.callback.onNoUpdateNeeded();
				return;
			} catch (j3.b_2 | NullPointerException e) {
				e.printStackTrace();
			}
		}
		this.callback.onNoUpdateNeeded();
	}
}
