/* Stand-in for Firebase IID's RPC (Firebase is not rebuilt): its client sends a request bundle and answers it. */
package push;

import android.os.Bundle;

import java.io.IOException;

public final class PushHandler {
    public final Client client;

    public PushHandler(Client client) {
        this.client = client;
    }

    public interface Client {
        Object send(Bundle extras) throws IOException;
    }
}
