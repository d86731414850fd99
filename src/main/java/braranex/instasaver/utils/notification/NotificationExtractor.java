package braranex.instasaver.utils.notification;

import android.app.Notification;

import braranex.instasaver.utils.notification.model.NotificationData;

public class NotificationExtractor {
    /** The package name and the first action that takes RemoteInputs; without one both stay null. */
    public static NotificationData extract(Notification notification, String packageName) {
        if (notification.actions != null) {
            for (Notification.Action action : notification.actions) {
                if (action.getRemoteInputs() != null && action.getRemoteInputs().length > 0) {
                    return new NotificationData(packageName, action.actionIntent, action.getRemoteInputs());
                }
            }
        }
        return new NotificationData(packageName, null, null);
    }
}
