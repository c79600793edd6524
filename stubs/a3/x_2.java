/* Stand-in: the name ApiClient uses for OkHttp 3's RequestBody; handed on to OkHttp. */
package a3;

import okhttp3.RequestBody;

public abstract class x_2 {
    public final RequestBody body;

    x_2(RequestBody body) {
        this.body = body;
    }

    /** RequestBody.create(MediaType, String). */
    public static w_2 h(q type, String content) {
        return new w_2(RequestBody.create(type.type, content));
    }
}
