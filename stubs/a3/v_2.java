/* Stand-in: the name ApiClient uses for OkHttp 3's Request and its Builder; handed on to OkHttp. */
package a3;

import okhttp3.Request;

public final class v_2 {
    public final Request request;

    v_2(Request request) {
        this.request = request;
    }

    public static final class a_2 {
        final Request.Builder builder = new Request.Builder();
        /** The headers that build() puts on the request. */
        public final n_2.a_2 c = new n_2.a_2();

        /** url. */
        public void e(String url) {
            builder.url(url);
        }

        /** method(name, body). */
        public void c(String method, x_2 body) {
            builder.method(method, body == null ? null : body.body);
        }

        /** build. */
        public v_2 a() {
            builder.headers(c.builder.build());
            return new v_2(builder.build());
        }
    }
}
