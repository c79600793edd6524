package compat;

import android.content.Context;
import android.view.PointerIcon;

public final class PointerIconHelper {
    public static PointerIcon getSystemPointerIcon(Context context) {
        // The system icon type is passed as a raw number rather than a named constant.
        return PointerIcon.getSystemIcon(context, 1002);
    }
}
