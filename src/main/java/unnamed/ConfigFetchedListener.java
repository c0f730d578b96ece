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
        MainActivity a = activity;
        a.transitionInterstitialEnabled = a.remoteConfig.getBoolean("transition_interstitial_enable");
        a.lowerBannerEnabled = a.remoteConfig.getBoolean("lower_banner_enable");
        a.changeSmartBannerToNativeBanner = a.remoteConfig.getBoolean("change_smart_banner_to_native_banner");
        a.lowerBannerIdChoice = a.remoteConfig.getLong("lower_banner_id_choice");
        a.interstitialIdChoice = a.remoteConfig.getLong("interstitial_id_choice");
        a.tryRunReady(false, true);
    }
}
