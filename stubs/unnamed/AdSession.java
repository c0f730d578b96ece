// Plain stand-in for the ad service (no ad server here): no ad ever loads, so there is never an
// interstitial to show and the banner stays hidden.
package unnamed;

import android.app.Activity;

public class AdSession {

    public interface AdEventCallback {
        void onAdDismissed();
    }

    private AdEventCallback callback;

    /** The interstitial that loaded, or null: here always null. */
    public static AdSession loadInterstitial(Activity activity) {
        return null;
    }

    /** Whether a banner loaded: here never. */
    public static boolean loadBanner(Activity activity) {
        return false;
    }

    public void setAdEventCallback(AdEventCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        if (callback != null) callback.onAdDismissed();
    }
}
