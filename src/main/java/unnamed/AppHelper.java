package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.medio.myutilities.Utilities;

/**
 * The main screen's helpers, beside those it shares with the player screen.
 */
public class AppHelper extends AppUtils {

    /** With no connection there is no store to show other apps in. */
    public static boolean hideOtherApps(Context context) {
        return !Utilities.checkNetworkConnection(context);
    }

    public static AppPreferences loadPreferences(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("RMpreferences", Context.MODE_PRIVATE);
        AppPreferences preferences = new AppPreferences();
        preferences.adsRemoved = prefs.getBoolean("adsRemoved", false);
        preferences.launchCount = prefs.getInt("runCnt", 0);
        return preferences;
    }
}
