/*
 * Applies a tag change to the TagState held by the owner's engine runtime when run.
 */
package app.measurement;

public final class SetTagTask implements Runnable {
    public final UploadManager owner;
    public final String name;
    public final String value;

    public SetTagTask(UploadManager owner, String name, String value, String extra, long timestamp) {
        this.owner = owner;
        this.name = name;
        this.value = value;
    }

    @Override
    public final void run() {
        // A null name sends the value to TagState.update instead of replacing currentTag.
        if (name == null) {
            TagState state = owner.engine.runtime.tagState;
            MeasurementContext.check(state);
            state.update(value);
            return;
        }
        TagState tagState = owner.engine.runtime.tagState;
        MeasurementContext.check(tagState);
        String tagValue = value;
        tagState.ensureThread();
        // ensureThread runs first, then currentTag is swapped under the TagState's own lock so
        // other code synchronized on it sees the change as one step.
        synchronized (tagState) {
            String current = tagState.currentTag;
            if (current != null) {
                current.equals(tagValue);
            }
            tagState.currentTag = tagValue;
        }
    }
}
