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
        MainActivity a = activity;
        switch (kind) {
            case 0:
                if (a.interstitialAd != null && !a.adConfig.adsDisabled) {
                    a.interstitialAd.show(a);
                }
                break;
            case 1:
                a.tryRunReady(true, true);
                break;
            case 2:
                if (a.animatedButton != null) {
                    a.animatedButton.animate().rotationBy(360f).setDuration(1500L);
                }
                a.mainHandler.postDelayed(this, 6000L);
                break;
            case 3:
                a.cancelPendingAd();
                a.openImagesActivity(a.lastType, a.lastPosition);
                break;
        }
    }
}
