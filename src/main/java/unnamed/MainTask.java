package unnamed;

import com.ralrelio.relaxingmusicsleepsounds.MainActivity;

/**
 * Main-screen tasks: 0 the ad gate has opened (the start interstitial shows, if one loaded),
 * 1 the gate stops waiting for ads after 10 s, 2 the main button's animation loop, 3 the delayed
 * opening of the player screen.
 */
public class MainTask implements Runnable {
    private final MainActivity activity;
    private final int kind;

    public MainTask(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                if (activity.interstitialAd != null && !activity.adConfig.adsDisabled) {
                    activity.interstitialAd.show(activity);
                }
                break;
            case 1:
                activity.tryRunReady(true, true);
                break;
            case 2:
                if (activity.animatedButton != null) {
                    activity.animatedButton.animate().rotationBy(360f).setDuration(1500L);
                }
                activity.mainHandler.postDelayed(this, 6000L);
                break;
            case 3:
                activity.cancelPendingAd();
                activity.openImagesActivity(activity.lastType, activity.lastPosition);
                break;
        }
    }
}
