/*
 * A Volley GET whose reply is delivered as text, sending whatever headers map it is given.
 */
package common;

import com.android.volley.toolbox.StringRequest;

import java.util.Map;

import app.brt.ErrorListener;
import app.brt.StringResponseListener;

/**
 * A GET for a text reply that sends the given headers.
 */
public final class HeaderStringRequest extends StringRequest {
    public final Map<String, String> headers;

    public HeaderStringRequest(String url, StringResponseListener listener, ErrorListener errorListener,
            Map<String, String> headers) {
        super(Method.GET, url, listener, errorListener);
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Volley asks for the headers when it builds the request. The stored map is returned as it
        // was passed in.
        return headers;
    }
}
