/*
 * The two outcomes of a version check: a JSON payload to process, or nothing to update.
 */
package app.net;

public interface UpdateCheckCallback {

    void onVersionJsonReceived(String v);
    void onNoUpdateNeeded();
}
