/*
 * Builds and shows an AlertDialog from a builder whose public fields callers set directly, then
 * wraps it so that button listeners receive the wrapper. show() sets the title, message,
 * cancelability, the optional icon and up to three buttons, then creates and shows the dialog.
 * Only after that does it style the window background, the message and title views and the button
 * text colors, because those views are looked up on the shown dialog. Colors and the icon are
 * applied only when a flag is set or, for the background and message, when the color is nonzero.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * A message dialog with up to three buttons, built with {@link ConfirmDialogBuilder}; each
 * button's listener gets the dialog.
 */
public final class ConfirmDialog {
    public final AlertDialog dialog;

    ConfirmDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface ConfirmListener {
        void onConfirm(ConfirmDialog dialog);
    }

    public static final class ConfirmDialogBuilder {
        public final Context context;
        public CharSequence title;
        public CharSequence message;
        public int titleColor;
        /**
         * Set together with titleColor, so any title color can be applied, including the value 0.
         */
        public boolean titleColorSet;
        public int messageColor;
        /**
         * Either this flag or a nonzero messageColor makes show() apply messageColor to the
         * message text.
         */
        public boolean contentColorSet;
        /**
         * Zero leaves the window background unchanged; any other value replaces it with a plain
         * color drawable.
         */
        public int backgroundColor;
        public Alignment titleAlignment = Alignment.START;
        public Alignment messageAlignment = Alignment.START;
        public Alignment buttonsAlignment = Alignment.END;
        public boolean cancelable = true;
        public CharSequence positiveText;
        public CharSequence negativeText;
        public CharSequence secondButtonText;
        public ConfirmListener onPositive;
        public ConfirmListener negativeListener;
        public ConfirmListener onSecondButton;
        public Drawable icon;
        public boolean iconVisible;
        public int buttonColor;
        public boolean buttonColorSet;

        public ConfirmDialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * Records the color together with its flag, so show() colors every present button even
         * when the color value is 0.
         */
        public void setButtonColor(int color) {
            buttonColor = color;
            buttonColorSet = true;
        }

        public ConfirmDialog show() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(title).setMessage(message).setCancelable(cancelable);
            if (iconVisible) {
                builder.setIcon(icon);
            }
            // One-slot holder: the click listeners are built before the wrapper exists and read
            // the slot only on a click, by which time it has been filled.
            final ConfirmDialog[] shown = new ConfirmDialog[1];
            // A button is added only when its text is set; a button whose listener is null still
            // appears, and clicking it calls nothing.
            if (positiveText != null) {
                builder.setPositiveButton(positiveText, listener(onPositive, shown));
            }
            if (negativeText != null) {
                builder.setNegativeButton(negativeText, listener(negativeListener, shown));
            }
            if (secondButtonText != null) {
                builder.setNeutralButton(secondButtonText, listener(onSecondButton, shown));
            }
            AlertDialog dialog = builder.create();
            shown[0] = new ConfirmDialog(dialog);
            // Styling comes after show(): the message view, title view and buttons are looked up
            // on the shown dialog, and any view that is not found is skipped.
            dialog.show();
            if (backgroundColor != 0) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(backgroundColor));
            }
            TextView text = dialog.findViewById(android.R.id.message);
            if (text != null) {
                text.setGravity(messageAlignment.gravity);
                if (contentColorSet || messageColor != 0) {
                    text.setTextColor(messageColor);
                }
            }
            TextView titleView = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
            if (titleView != null) {
                titleView.setGravity(titleAlignment.gravity);
                if (titleColorSet) {
                    titleView.setTextColor(titleColor);
                }
            }
            // Buttons that were never added come back null here and stay uncolored.
            for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
                    DialogInterface.BUTTON_NEUTRAL}) {
                Button button = dialog.getButton(which);
                if (button != null && buttonColorSet) {
                    button.setTextColor(buttonColor);
                }
            }
            return shown[0];
        }

        private static DialogInterface.OnClickListener listener(ConfirmListener listener, ConfirmDialog[] shown) {
            return (d, which) -> {
                if (listener != null) {
                    listener.onConfirm(shown[0]);
                }
            };
        }
    }
}
