/*
 * Callback for when a task is cancelled, run on the executor it was registered with.
 */
package tasks;

public interface OnCanceledListener {
    void onCanceled();
}
