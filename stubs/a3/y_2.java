/* Stand-in: the name ApiClient uses for OkHttp 3's Response; handed on to OkHttp. */
package a3;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

public final class y_2 {
    final Response response;
    /** The body. */
    public final Body h;

    y_2(Response response) {
        this.response = response;
        h = new Body(response.body());
    }

    public void close() {
        response.close();
    }

    public static final class Body {
        final ResponseBody body;

        Body(ResponseBody body) {
            this.body = body;
        }

        /** string(). */
        public String F() throws IOException {
            return body.string();
        }
    }
}
