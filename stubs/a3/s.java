/* Stand-in: the name ApiClient uses for OkHttp 3's OkHttpClient; every call is handed on to OkHttp. */
package a3;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;

import okhttp3.OkHttpClient;

public final class s {
    public final OkHttpClient client;

    public s() {
        client = new OkHttpClient();
    }

    /** OkHttpClient.Builder.build(). */
    public s(b_2 builder) {
        if (builder.l != null) {
            builder.builder.hostnameVerifier(builder.l);
        }
        client = builder.builder.build();
    }

    /** OkHttpClient.Builder, made from a client's newBuilder(). */
    public static final class b_2 {
        final OkHttpClient.Builder builder;
        public HostnameVerifier l;

        public b_2(s client) {
            builder = client.client.newBuilder();
        }

        /** The read timeout. */
        public void a(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
        }
    }
}
