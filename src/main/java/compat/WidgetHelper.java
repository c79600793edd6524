/*
 * Static wrappers that pass shortcut, icon tint and auto-size settings straight to a menu item or
 * text view.
 */
package compat;

import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.TextView;

public final class WidgetHelper {
    public static void setMenuAlphabeticShortcut(MenuItem menuItem, char alphaChar, int alphaModifiers) {
        menuItem.setAlphabeticShortcut(alphaChar, alphaModifiers);
    }

    public static void setMenuIconTint(MenuItem menuItem, ColorStateList colorStateList) {
        menuItem.setIconTintList(colorStateList);
    }

    public static void setAutoSizePresets(TextView textView, int[] presetSizes) {
        // Preset sizes are read as raw pixels, not scaled units.
        textView.setAutoSizeTextTypeUniformWithPresetSizes(presetSizes, TypedValue.COMPLEX_UNIT_PX);
    }
}
