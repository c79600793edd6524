package app.measurement;

import java.util.concurrent.Callable;

/**
 * Runs on an executor; prepare() must run before the store is queried for this app id.
 */
public final class FetchCallable implements Callable {
    public final UploadManager owner;
    public final AppMetadata options;

    public FetchCallable(UploadManager owner, AppMetadata options) {
        this.owner = owner;
        this.options = options;
    }

    @Override
    public final Object call() {
        UploadManager manager = owner;
        manager.engine.prepare();
        return manager.engine.getStore().query(options.appId);
    }
}
