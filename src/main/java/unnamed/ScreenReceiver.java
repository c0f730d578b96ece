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

    public static void handleAction(MusicService service, String action) {
        if (action == null) {
            return;
        }
        switch (action) {
            case "action1":
                service.skipToPrevious();
                service.playAt(service.currentIndex);
                break;
            case "action2":
                service.fadeOutAndStop(false);
                break;
            case "action3":
                if (service.skipToNext()) {
                    service.playAt(service.currentIndex);
                }
                break;
            case "action4":
                // The icon shows what a tap does: with the hour set it clears, else it sets an hour.
                service.setSleepTimer(service.timerSetting == 3600 ? 0 : 3600);
                break;
            case "action5":
                AppUtils.saveRepeat(service, !service.slideshowEnabled);
                service.setRepeat(!service.slideshowEnabled);
                break;
        }
    }
}
