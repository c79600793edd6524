package app.dialog;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.gecod.bartolini.activity.R;

/**
 * The error dialog that the screens show, and the small text joins they use.
 */
public final class DialogUtils {
    private DialogUtils() {}

    /** Shows the text of messageRes under title, with a close button. */
    public static ConfirmDialog showError(Context context, int messageRes, FragmentActivity activity, String title) {
        ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(activity);
        if (!title.isEmpty()) {
            builder.title = title;
        }
        builder.message = context.getResources().getString(messageRes);
        builder.titleAlignment = builder.messageAlignment = Alignment.CENTER;
        builder.positiveText = context.getResources().getString(R.string.close);
        // The close button only dismisses the dialog.
        builder.onPositive = ConfirmDialog::dismiss;
        return builder.show();
    }

    public static String prependString(String prefix, int value) {
        return prefix + value;
    }

    /**
     * Returns the builder's whole text, not just the new part. The builder keeps what was
     * appended.
     */
    public static String appendPart(StringBuilder builder, String part, String suffix) {
        return builder.append(part).append(suffix).toString();
    }
}
