package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

/**
 * Back on the main screen: a playback service that no longer shows its notification has nothing
 * left to play and should be stopped.
 */
public class PlaybackState {

    public static boolean shouldStopService(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification notification : manager.getActiveNotifications()) {
            if (notification.getId() == 31071973) {
                return false;
            }
        }
        return true;
    }
}
