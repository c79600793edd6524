package app.toast;

import android.app.Activity;
import android.widget.Toast;

/** Shows a message as a long toast, with its title on the first line when it has one. */
public final class ToastUtils {
    private ToastUtils() {}

    public static void show(Activity activity, String title, String message) {
        // A null or empty title shows the message alone; otherwise the text is title, a newline,
        // then the message.
        String text = title == null || title.isEmpty() ? message : title + "\n" + message;
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
    }
}
