/*
 * Maps media-session transport callbacks onto the service. Play and pause act directly on the
 * service and its playlist, while next, previous and custom actions go through
 * ScreenReceiver.handleAction, the same switch the notification's actions use.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;

import com.ralrelio.relaxingmusicsleepsounds.MusicService;

/**
 * Transport controls from the media session, and its Timer and Repeat custom actions.
 */
public class MediaSessionCallback extends MediaSessionCompat.Callback {
    private final MusicService service;

    public MediaSessionCallback(MusicService service) {
        this.service = service;
    }

    @Override
    public void onPlay() {
        // Plays the current index, then pushes a fresh playback state with the position in
        // seconds.
        service.playAt(service.currentIndex);
        service.updatePlaybackState(service.getCurrentPositionSeconds());
    }

    @Override
    public void onPause() {
        pause(service);
    }

    /**
     * Static, so it needs only the service. The inactive session is what ProgressTicker reads as
     * paused on its next tick.
     */
    public static void pause(MusicService service) {
        if (service.mediaSession != null) {
            service.mediaSession.setActive(false);
        }
        service.playlist.pause();
        service.updatePlaybackState(service.getCurrentPositionSeconds());
    }

    @Override
    public void onStop() {
        service.fadeOutAndStop(false);
    }

    @Override
    public void onSkipToNext() {
        ScreenReceiver.handleAction(service, "action3");
    }

    @Override
    public void onSkipToPrevious() {
        ScreenReceiver.handleAction(service, "action1");
    }

    @Override
    public void onCustomAction(String action, Bundle extras) {
        ScreenReceiver.handleAction(service, action);
    }
}
