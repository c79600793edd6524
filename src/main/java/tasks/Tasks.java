/*
 * Holds a single shared MainThreadExecutor instance, exposed as UI_EXECUTOR.
 */
package tasks;

public final class Tasks {

    public static final MainThreadExecutor UI_EXECUTOR = new MainThreadExecutor();

}
