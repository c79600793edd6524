/*
 * Runs a store lookup for the metadata's app id as a Callable, calling prepare() on the owner's
 * engine before querying its store and returning the result.
 */
package app.measurement;

import java.util.concurrent.Callable;

public final class FetchCallable implements Callable {
    public final UploadManager owner;
    public final AppMetadata metadata;

    public FetchCallable(UploadManager owner, AppMetadata metadata) {
        this.owner = owner;
        this.metadata = metadata;
    }

    @Override
    public final Object call() {
        owner.engine.prepare();
        return owner.engine.getStore().query(metadata.appId);
    }
}
