package unnamed;

import android.app.ActivityManager;
import android.content.Context;

/**
 * The playback service may be started only while the app is in view: the system refuses a start
 * from the background.
 */
public class ServiceUtils {

    public static boolean canStartService(Context context) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }
}
