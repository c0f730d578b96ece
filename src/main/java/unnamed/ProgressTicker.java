package unnamed;

import android.content.Intent;

import com.ralrelio.relaxingmusicsleepsounds.MusicService;

/**
 * The service's one-second tick: sleep-timer count-down with its fade over the last minute,
 * the slideshow advance, the playback state, and the state broadcast to the player screen.
 */
public class ProgressTicker implements Runnable {
    private final int kind;
    private final MusicService service;

    public ProgressTicker(int kind, MusicService service) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public void run() {
        if (service.released.get()) {
            return;
        }
        boolean paused = service.mediaSession == null || !service.mediaSession.isActive();
        if (service.sleepTimerSeconds > 0) {
            service.sleepTimerSeconds--;
            if (service.sleepTimerSeconds == 0) {
                service.fadeOutAndStop(false);
                return;
            }
            if (service.speedFactor != 0.0f) {
                service.playlist.updateVolume(service.speedFactor);
            } else if (service.sleepTimerSeconds <= 60) {
                // The last minute: from now on every player steps down once a second.
                service.speedFactor = service.computeSpeedRatio();
                service.speedBaseline = service.sleepTimerSeconds;
            }
        }
        if (service.slideshowEnabled && !paused) {
            // repeatPosition counts down the seconds left in the main track.
            if (service.repeatPosition <= 0) {
                service.repeatPosition = service.getRemainingSeconds();
            } else if (--service.repeatPosition == 0 && service.skipToNext()) {
                service.playAt(service.currentIndex);
            }
        }
        int position = service.getCurrentPositionSeconds();
        if (service.notificationBuilder != null) {
            service.updatePlaybackState(position);
        }
        Intent state = service.broadcastIntent;
        state.setPackage(service.getPackageName());
        state.putExtra("position", service.currentIndex);
        state.putExtra("timer", service.sleepTimerSeconds);
        state.putExtra("trackDuration", service.getTrackDurationSeconds());
        state.putExtra("timeToTrackEnd", service.getRemainingSeconds());
        state.putExtra("paused", paused);
        state.putExtra("repeat", service.slideshowEnabled);
        service.sendBroadcast(state);
        service.handler.postDelayed(this, 1000L);
    }
}
