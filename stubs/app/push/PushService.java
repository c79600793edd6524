/* Stand-in for Firebase Messaging's intent service (Firebase is not rebuilt): its handler takes the intents. */
package app.push;

import android.content.Intent;

public final class PushService {
    public final Handler handler;

    public PushService(Handler handler) {
        this.handler = handler;
    }

    public interface Handler {
        void handle(Intent intent);
    }
}
