package unnamed;

import android.app.Activity;

/**
 * The main screen's window: a dark status bar and content clear of the system bars.
 */
public class ActivityStyler {

    public static void apply(Activity activity) {
        activity.getWindow().setStatusBarColor(0xFF263238);
        InsetsHelper.apply(activity);
    }
}
