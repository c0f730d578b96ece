package unnamed;

import com.medio.compliance.UserAgeAndConsentManager;
import com.ralrelio.relaxingmusicsleepsounds.MainActivity;

/**
 * Consent is settled: the start interstitial is loaded, and the ad gate is told both.
 */
public class ConsentCallback implements UserAgeAndConsentManager.ConsentListener {
    private final MainActivity activity;

    public ConsentCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConsentFinished() {
        activity.consentReady = true;
        activity.interstitialAd = AdSession.loadInterstitial(activity);
        // Loaded or not, the interstitial has nothing more to wait for.
        activity.tryRunReady(true, false);
    }
}
