package compat;

import android.content.res.ColorStateList;
import android.view.MenuItem;
import android.widget.TextView;

public final class WidgetHelper {
    public static void setMenuAlphabeticShortcut(MenuItem menuItem, char c, int i) {
        // Forwards the character together with its modifier mask in a single call.
        menuItem.setAlphabeticShortcut(c, i);
    }

    public static void setMenuIconTint(MenuItem menuItem, ColorStateList colorStateList) {
        menuItem.setIconTintList(colorStateList);
    }

    public static void setAutoSizePresets(TextView textView, int[] presetSizes) {
        // The trailing zero is the unit argument passed with the preset sizes.
        textView.setAutoSizeTextTypeUniformWithPresetSizes(presetSizes, 0);
    }
}
