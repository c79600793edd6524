/* Stand-in for Firebase's FirebaseApp (Firebase is not rebuilt): the app's name and its data-collection default. */
package core;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AppInfo {
    public final String name;
    public final AtomicBoolean dataCollectionDefaultEnabled = new AtomicBoolean(true);
    public final AtomicBoolean deleted = new AtomicBoolean();

    public AppInfo(String name) {
        this.name = name;
    }

    public void ensureValid() {
        if (deleted.get()) {
            throw new IllegalStateException("FirebaseApp was deleted");
        }
    }
}
