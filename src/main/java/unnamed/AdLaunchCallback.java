/*
 * Clears the activity's interstitial reference once the ad is dismissed, then opens the intent
 * through the result launcher, whose callback stores the volume the player screen returns.
 */
package unnamed;

import android.content.Intent;

import com.ralrelio.relaxingmusicsleepsounds.MainActivity;

/**
 * Once the interstitial is closed, the player screen opens.
 */
public class AdLaunchCallback implements AdSession.AdEventCallback {
    private final MainActivity activity;
    private final Intent intent;

    public AdLaunchCallback(MainActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onAdDismissed() {
        activity.interstitialAd = null;
        activity.intentLauncher.launch(intent);
    }
}
