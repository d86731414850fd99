package braranex.instasaver.utils.notification.model;

import android.app.PendingIntent;
import android.app.RemoteInput;

/** A notification's package and its reply action: the PendingIntent and the RemoteInputs it takes. */
public class NotificationData {
    public final String packageName;
    public final PendingIntent pendingIntent;
    public final RemoteInput[] remoteInputs;

    public NotificationData(String packageName, PendingIntent pendingIntent, RemoteInput[] remoteInputs) {
        this.packageName = packageName;
        this.pendingIntent = pendingIntent;
        this.remoteInputs = remoteInputs;
    }
}
