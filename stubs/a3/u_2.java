/* Stand-in: the name ApiClient uses for OkHttp 3's Call (client.newCall(request)); handed on to OkHttp. */
package a3;

import java.io.IOException;

public final class u_2 {
    final s client;
    final v_2 request;

    public u_2(s client, v_2 request) {
        this.client = client;
        this.request = request;
    }

    /** execute. */
    public y_2 a() throws IOException {
        return new y_2(client.client.newCall(request.request).execute());
    }
}
