package tasks;

import android.os.Handler;
import android.os.Looper;

public final class Tasks {

    public static final MainThreadExecutor UI_EXECUTOR;

    static {
        // Forces the main looper lookup when the class loads, before the executor is created.
        new Handler(Looper.getMainLooper());
        UI_EXECUTOR = new MainThreadExecutor();
    }

}
