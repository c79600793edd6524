/* Stand-in: the name ApiClient uses for OkHttp 3's MediaType; handed on to OkHttp. */
package a3;

import okhttp3.MediaType;

public final class q {
    public final MediaType type;

    q(MediaType type) {
        this.type = type;
    }

    /** MediaType.parse. */
    public static q a(String type) {
        return new q(MediaType.parse(type));
    }
}
