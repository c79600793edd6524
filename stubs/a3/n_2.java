/* Stand-in: the name ApiClient uses for OkHttp 3's Headers.Builder; handed on to OkHttp. */
package a3;

import okhttp3.Headers;

public final class n_2 {
    private n_2() {}

    public static final class a_2 {
        final Headers.Builder builder = new Headers.Builder();

        /** Checks a header's name and value as Headers.Builder.add does. */
        public static void b(String name, String value) {
            new Headers.Builder().add(name, value);
        }

        /** Adds a header that b has checked. */
        public void a(String name, String value) {
            builder.add(name, value);
        }
    }
}
