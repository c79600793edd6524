/*
 * Builds a filled circle in the given colour, 24 dp across, to serve as an icon.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.fragment.app.FragmentActivity;

/** A dialog's icon: a plain round mark in the given colour. */
public final class IconUtils {
    private IconUtils() {}

    public static Drawable createIcon(FragmentActivity activity, int color) {
        GradientDrawable icon = new GradientDrawable();
        icon.setShape(GradientDrawable.OVAL);
        icon.setColor(color);
        // Converts 24 dp to pixels, for example 48 px at density 2.0. The cast drops any fraction.
        int size = (int) (24 * activity.getResources().getDisplayMetrics().density);
        icon.setSize(size, size);
        return icon;
    }
}
