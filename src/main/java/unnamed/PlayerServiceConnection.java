package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ralrelio.relaxingmusicsleepsounds.ImagesActivity;
import com.ralrelio.relaxingmusicsleepsounds.MusicService;

/**
 * Connects the player screen to the service: hands it the screen's visible sounds, which it skips
 * between, and plays the screen's sound unless the screen is paused.
 */
public class PlayerServiceConnection implements ServiceConnection {
    private final int kind;
    private final ImagesActivity activity;

    public PlayerServiceConnection(int kind, ImagesActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        MusicService service = ((MusicBinder) binder).service;
        activity.musicService = service;
        activity.isBound = true;
        service.activityInForeground = true;
        service.enabledFlags.clear();
        service.enabledFlags.addAll(activity.visibleFlags);
        if (!activity.isPaused) {
            service.playAt(activity.position);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.isBound = false;
        activity.musicService = null;
    }
}
