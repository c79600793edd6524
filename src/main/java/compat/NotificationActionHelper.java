/*
 * Forwards a semantic action constant to a notification action builder in one call.
 */
package compat;

import android.app.Notification;

public final class NotificationActionHelper {
    public static void setSemanticAction(Notification.Action.Builder builder, int semanticAction) {
        builder.setSemanticAction(semanticAction);
    }
}
