package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrelio.relaxingmusicsleepsounds.MusicService;

/**
 * The notification's actions: action1 previous, action2 stop, action3 next, action4 timer,
 * action5 repeat.
 */
public class ScreenReceiver extends BroadcastReceiver {
    private final int kind;
    private final MusicService service;

    public ScreenReceiver(int kind, MusicService service) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        handleAction(service, intent.getAction());
    }

    public static void handleAction(MusicService s, String action) {
        if (action == null) {
            return;
        }
        switch (action) {
            case "action1":
                s.skipToPrevious();
                s.playAt(s.currentIndex);
                break;
            case "action2":
                s.fadeOutAndStop(false);
                break;
            case "action3":
                if (s.skipToNext()) {
                    s.playAt(s.currentIndex);
                }
                break;
            case "action4":
                // The icon shows what a tap does: with the hour set it clears, else it sets an hour.
                s.setSleepTimer(s.timerSetting == 3600 ? 0 : 3600);
                break;
            case "action5":
                AppUtils.saveRepeat(s, !s.slideshowEnabled);
                s.setRepeat(!s.slideshowEnabled);
                break;
        }
    }
}
