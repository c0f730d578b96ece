/*
 * Copies the five ad-related remote config values into MainActivity's fields, then calls
 * tryRunReady with the banner side marked ready. The failure listener makes the same call without
 * reading any values, so the earlier values stay in place.
 */
package unnamed;

import com.ralrelio.relaxingmusicsleepsounds.MainActivity;

/**
 * Fresh remote values are in: the ad flags are read again and the banner side is ready.
 */
public class ConfigFetchedListener implements SuccessListener {
    private final int kind;
    private final MainActivity activity;

    public ConfigFetchedListener(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        activity.transitionInterstitialEnabled = activity.remoteConfig.getBoolean("transition_interstitial_enable");
        activity.lowerBannerEnabled = activity.remoteConfig.getBoolean("lower_banner_enable");
        activity.changeSmartBannerToNativeBanner = activity.remoteConfig.getBoolean("change_smart_banner_to_native_banner");
        activity.lowerBannerIdChoice = activity.remoteConfig.getLong("lower_banner_id_choice");
        activity.interstitialIdChoice = activity.remoteConfig.getLong("interstitial_id_choice");
        // The ready call comes after the fields are set, so whatever it starts sees the fetched
        // flags.
        activity.tryRunReady(false, true);
    }
}
