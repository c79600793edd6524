/*
 * Supplies one shared ThreadFactory whose threads are all named "firebase-iid-executor", so
 * threads built with it can be identified by name.
 */
package app.push;


import java.util.concurrent.ThreadFactory;

public final class IidThreadFactory implements ThreadFactory {
    public static final IidThreadFactory instance = new IidThreadFactory();

    @Override
    public final Thread newThread(Runnable runnable) {
        return new Thread(runnable, "firebase-iid-executor");
    }
}
