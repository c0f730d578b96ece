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
        MusicService s = service;
        if (s.released.get()) {
            return;
        }
        boolean paused = s.mediaSession == null || !s.mediaSession.isActive();
        if (s.sleepTimerSeconds > 0) {
            s.sleepTimerSeconds--;
            if (s.sleepTimerSeconds == 0) {
                s.fadeOutAndStop(false);
                return;
            }
            if (s.speedFactor != 0.0f) {
                s.playlist.updateVolume(s.speedFactor);
            } else if (s.sleepTimerSeconds <= 60) {
                // The last minute: from now on every player steps down once a second.
                s.speedFactor = s.computeSpeedRatio();
                s.speedBaseline = s.sleepTimerSeconds;
            }
        }
        if (s.slideshowEnabled && !paused) {
            // repeatPosition counts down the seconds left in the main track.
            if (s.repeatPosition <= 0) {
                s.repeatPosition = s.getRemainingSeconds();
            } else if (--s.repeatPosition == 0 && s.skipToNext()) {
                s.playAt(s.currentIndex);
            }
        }
        int position = s.getCurrentPositionSeconds();
        if (s.notificationBuilder != null) {
            s.updatePlaybackState(position);
        }
        Intent state = s.broadcastIntent;
        state.setPackage(s.getPackageName());
        state.putExtra("position", s.currentIndex);
        state.putExtra("timer", s.sleepTimerSeconds);
        state.putExtra("trackDuration", s.getTrackDurationSeconds());
        state.putExtra("timeToTrackEnd", s.getRemainingSeconds());
        state.putExtra("paused", paused);
        state.putExtra("repeat", s.slideshowEnabled);
        s.sendBroadcast(state);
        s.handler.postDelayed(this, 1000L);
    }
}
