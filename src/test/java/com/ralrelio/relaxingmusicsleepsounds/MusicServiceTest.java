/*
 * Starts the playback service fresh for each test with the slideshow off and the sound flags
 * loaded, then drives it through playAt, the timer and repeat setters, the notification's
 * broadcast actions, the media session callback and audio focus changes. Assertions read the
 * service's fields directly and read the notification through the shadow NotificationManager.
 * Harness.advance moves the service's per-second work forward, so the timer, the fade, repeat and
 * teardown can be checked without real waiting. Preferences written before a call decide which of
 * a theme's sounds play and at what volume.
 */
package com.ralrelio.relaxingmusicsleepsounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import unnamed.MediaSessionCallback;
import unnamed.ScreenReceiver;

/**
 * The playback service as the system starts it, driven as the player screen and the notification
 * drive it.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
    /**
     * Built again in start() for each test, so a test never sees another test's timer or playlist.
     */
    private MusicService service;

    @Before
    public void start() throws Exception {
        // Slideshow off unless a test turns it on: the placeholder tones are only seconds long.
        Harness.app().getSharedPreferences("RMpreferences", Context.MODE_PRIVATE).edit().putBoolean("startSlideshow", false).commit();
        // enabledFlags gets one value per sound, in the resource array's order; the skipping test
        // relies on fire (3) and birds (4) being off there.
        service = Harness.startService();
        // The flags the player screen hands over on connecting.
        for (int flag : Harness.app().getResources().getIntArray(R.array.img_visible_flags)) service.enabledFlags.add(flag);
    }

    /**
     * Tests that check players afterwards start sounds through here, so Harness.decodeAll has run
     * on the service before any assertion.
     */
    private void play(int index) {
        service.playAt(index);
        Harness.decodeAll(service);
    }

    /**
     * Returns null once the service has cancelled its notification, which the teardown tests
     * assert.
     */
    private Notification notification() {
        return shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(31071973);
    }

    /**
     * Joins the action titles with single spaces and trims the trailing one, so two actions read
     * as, for example, "Timer Repeat".
     */
    private String actions() {
        StringBuilder names = new StringBuilder();
        for (Notification.Action action : notification().actions) names.append(action.title).append(' ');
        return names.toString().trim();
    }

    @Test
    public void playingAThemeBuildsItsMixAndShowsIt() throws Exception {
        // Switches on sound 3 of theme 0 with a kept volume of 70, which wins over the 50 it is
        // declared with.
        Harness.app().getSharedPreferences("RMpreferences", Context.MODE_PRIVATE).edit().putBoolean("0_Ply_3", true).putInt("0_Vol_3", 70).commit();
        play(0);
        // The theme, then its additional sounds from "0,60,1,40,3,50", each at its kept or declared volume.
        assertEquals(4, service.playlist.size());
        // The theme itself plays at the full 100, and slot 1 keeps its declared 60 because no
        // volume was kept for it.
        assertEquals(100f, service.playlist.get(0).fVolume, 0f);
        assertEquals(60f, service.playlist.get(1).fVolume, 0f);
        assertEquals(3, service.playlist.get(3).soundPos);
        assertEquals(70f, service.playlist.get(3).fVolume, 0f);
        assertTrue(service.playlist.get(0).audioPlayer.isPlaying());
        assertTrue(service.playlist.get(3).audioPlayer.isPlaying());
        // Slot 1, the main track, plays with its theme; slot 2 was never switched on.
        assertTrue(service.playlist.get(1).audioPlayer.isPlaying());
        assertFalse(service.playlist.get(2).audioPlayer.isPlaying());
        Thread.sleep(300);
        Harness.advance(1);
        assertEquals("Relaxing Sounds", notification().extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals("Select timer", notification().extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString());
        assertEquals("Timer Repeat", actions());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, service.mediaSession.getController().getPlaybackState().getState());
        // What the session was given (the framework session keeps it to itself under Robolectric).
        MediaMetadataCompat metadata = service.metadataBuilder.build();
        // metadataDirty being false shows the built metadata was handed to the session. The 5000
        // ms duration is the 5 s length of wind, the theme's main track, not the length of the
        // rain sound.
        assertFalse(service.metadataDirty);
        assertEquals("Rain", metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertNotNull(metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART));
        assertEquals(5000, metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
        // Stopped and started again, under a device's state rules, the theme plays.
        MediaPlayer theme = (MediaPlayer) Harness.field(Harness.field(Harness.field(service.playlist.get(0).audioPlayer, "mediaPlayer"), "player"), "mediaPlayer");
        // EMULATE makes the shadow keep a real device's state rules, so the check below passes
        // only if stop then start leaves the player where start is valid.
        shadowOf(theme).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        service.playlist.stop();
        service.playlist.start();
        assertTrue(theme.isPlaying());
    }

    @Test
    public void anotherThemeRebuildsAndAToggleOnlySyncs() {
        play(0);
        // Kept so the test can check that switching theme stops the old main player.
        LoopedPlayer rainMain = service.playlist.get(0).audioPlayer;
        play(1);
        // Theme 1 has three slots, and its theme sound, soundPos 1, sits in slot 0.
        assertEquals(3, service.playlist.size());
        assertEquals(1, service.playlist.get(0).soundPos);
        assertFalse(rainMain.isPlaying());
        LoopedPlayer oceanMain = service.playlist.get(0).audioPlayer;
        LoopedPlayer crickets = service.playlist.get(2).audioPlayer;
        // Turning on sound 2 and playing the same theme again must reuse the players, compared by
        // identity, and only start crickets.
        Harness.app().getSharedPreferences("RMpreferences", Context.MODE_PRIVATE).edit().putBoolean("1_Ply_2", true).commit();
        play(1);
        assertTrue(oceanMain == service.playlist.get(0).audioPlayer && crickets == service.playlist.get(2).audioPlayer);
        assertTrue(crickets.isPlaying());
        Harness.app().getSharedPreferences("RMpreferences", Context.MODE_PRIVATE).edit().putBoolean("1_Ply_2", false).commit();
        // setCurrentTrack on the current theme picks up the switched-off sound and stops it, while
        // the theme keeps playing.
        service.setCurrentTrack(1);
        assertFalse(crickets.isPlaying());
        assertTrue(oceanMain.isPlaying());
    }

    @Test
    public void sleepTimerCountsDownFadesAndStops() {
        play(2);
        // 90 s shows as hours, minutes and seconds: 00:01:30.
        service.setSleepTimer(90);
        assertEquals("Timer: 00:01:30", notification().extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString());
        // After 29 ticks 61 s remain, one above the 60 s fade threshold, so the volume is
        // untouched.
        Harness.advance(29);
        assertEquals(61, service.sleepTimerSeconds);
        assertEquals(100f, service.playlist.get(0).fVolume, 0f);
        Harness.advance(31);
        // The fade began at 60 s left: the loudest sound loses 100/60 a second.
        assertEquals(30, service.sleepTimerSeconds);
        // 30 ticks of fading at 100/60 each: 100 - 50 = 50.
        assertEquals(100f - 30 * 100f / 60, service.playlist.get(0).fVolume, 0.01f);
        assertEquals("Timer: 00:00:30", notification().extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString());
        // The countdown reaches 0 within these ticks; after that the notification is gone and the
        // service has called stopSelf.
        Harness.advance(31);
        assertTrue(service.released.get());
        assertNull(notification());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void clearingTheTimerStopsTheFade() {
        play(0);
        // 30 s is already under the 60 s threshold, so the fade is running after two ticks.
        service.setSleepTimer(30);
        Harness.advance(2);
        // Clearing the timer freezes the volume where the fade left it; 40 ticks later, well past
        // the old 30 s, nothing has changed and the service is still alive.
        service.setSleepTimer(0);
        float volume = service.playlist.get(0).fVolume;
        Harness.advance(40);
        assertEquals(volume, service.playlist.get(0).fVolume, 0f);
        assertFalse(service.released.get());
        assertEquals("Select timer", service.getTimerText());
    }

    @Test
    public void fadeRatioFollowsTheLoudestPlayingSound() {
        play(0);
        // With 50 s left and the two playing slots at 30 and 20, the ratio is -30/50 = -0.6: only
        // the loudest playing sound counts.
        service.sleepTimerSeconds = 50;
        service.playlist.setVolume(0, 30f);
        service.playlist.setVolume(1, 20f);
        assertEquals(-0.6f, service.computeSpeedRatio(), 1e-6f);
        // Nothing playing: the loudest paused sound; a silent mix still gives a non-zero step.
        service.playlist.pause();
        // Once paused, slot 3 at its declared 50 is the loudest: -50/50 = -1.0.
        assertEquals(-1.0f, service.computeSpeedRatio(), 1e-6f);
        for (int i = 0; i < service.playlist.size(); i++) service.playlist.setVolume(i, 0f);
        assertEquals(-1.0E-4f, service.computeSpeedRatio(), 0f);
    }

    @Test
    public void repeatMovesToTheNextPlayableSoundWhenTheTrackHasPlayedThrough() {
        play(0);
        // action5 is the notification's repeat button; it turns slideshowEnabled on, saves it as
        // startSlideshow and swaps the second action's icon.
        ScreenReceiver.handleAction(service, "action5");
        assertTrue(service.slideshowEnabled);
        assertTrue(Harness.app().getSharedPreferences("RMpreferences", Context.MODE_PRIVATE).getBoolean("startSlideshow", false));
        assertEquals(R.drawable.theme_ic_noti_repeat, notification().actions[1].icon);
        // The main track (wind, 5 s) plays through, then the next sound follows.
        Harness.advance(6);
        // Index 1 is the next sound whose flag is on, and slot 0 now holds it.
        assertEquals(1, service.currentIndex);
        assertEquals(1, service.playlist.get(0).soundPos);
        // With repeat off, the end of a track moves nothing: 10 more ticks leave the index at 1.
        service.setRepeat(false);
        assertEquals(R.drawable.theme_ic_noti_norepeat, notification().actions[1].icon);
        Harness.advance(10);
        assertEquals(1, service.currentIndex);
    }

    @Test
    public void skippingWrapsAndPassesOverUnplayableSounds() {
        // Nothing is played here, so only index stepping and the flags are under test.
        service.currentIndex = 2;
        assertTrue(service.skipToNext());
        // Fire (3) and birds (4) have their flags off: back to rain (0).
        assertEquals(0, service.currentIndex);
        // Stepping back from 0 wraps past 4 and 3, both off, to 2.
        service.skipToPrevious();
        assertEquals(2, service.currentIndex);
        // Two flags, sound 0 on and sound 1 off: skipToNext from 2 returns false and leaves the
        // index where it was.
        service.enabledFlags.clear();
        service.enabledFlags.add(1);
        service.enabledFlags.add(0);
        assertFalse(service.skipToNext());
        assertEquals(2, service.currentIndex);
    }

    @Test
    public void notificationAndSessionActions() {
        play(0);
        // action4 toggles the timer: the first press sets 3600 s with the infinite icon on the
        // first action, and the second press clears it.
        ScreenReceiver.handleAction(service, "action4");
        assertEquals(3600, service.sleepTimerSeconds);
        assertEquals(R.drawable.theme_ic_noti_infinite, notification().actions[0].icon);
        ScreenReceiver.handleAction(service, "action4");
        assertEquals(0, service.sleepTimerSeconds);
        // The callback is built directly on the service, the way the media session would call it.
        MediaSessionCallback callback = new MediaSessionCallback(service);
        callback.onPause();
        assertFalse(service.playlist.get(0).audioPlayer.isPlaying());
        assertEquals(PlaybackStateCompat.STATE_PAUSED, service.mediaSession.getController().getPlaybackState().getState());
        callback.onPlay();
        assertTrue(service.playlist.get(0).audioPlayer.isPlaying());
        callback.onSkipToNext();
        assertEquals(1, service.currentIndex);
        callback.onSkipToPrevious();
        assertEquals(0, service.currentIndex);
        // onStop, like the other teardown paths, releases the service on the next tick.
        callback.onStop();
        Harness.advance(1);
        assertTrue(service.released.get());
    }

    @Test
    public void paidNotificationHasPreviousStopAndNext() throws Exception {
        // The premium flag arrives in the start intent, so this service is built here rather than
        // through Harness.
        Intent intent = new Intent(Harness.app(), MusicService.class).putExtra("isPremiumPurchased", true);
        MusicService paid = Robolectric.buildService(MusicService.class, intent).create().startCommand(0, 2).get();
        Notification shown = shadowOf((NotificationManager) paid.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(31071973);
        // Five actions, with Stop fourth.
        assertEquals(5, shown.actions.length);
        assertEquals("Stop", shown.actions[3].title);
        // action2, sent to the app's own package, is the Stop action's broadcast, and the service
        // is released one tick later.
        paid.sendBroadcast(new Intent("action2").setPackage(paid.getPackageName()));
        Harness.advance(1);
        assertTrue(paid.released.get());
    }

    @Test
    public void audioFocusPausesAndResumes() {
        play(0);
        // -2 is AUDIOFOCUS_LOSS_TRANSIENT: playback pauses and pausedByFocus is set.
        service.onAudioFocusChange(-2);
        assertTrue(service.pausedByFocus);
        assertFalse(service.playlist.get(0).audioPlayer.isPlaying());
        // A new sound chosen meanwhile waits for the focus.
        service.playAt(1);
        assertFalse(service.playlist.get(0).audioPlayer.isPlaying());
        // 1 is AUDIOFOCUS_GAIN: playback resumes.
        service.onAudioFocusChange(1);
        assertTrue(service.playlist.get(0).audioPlayer.isPlaying());
        // -1 is AUDIOFOCUS_LOSS, and it does not release the service.
        service.onAudioFocusChange(-1);
        assertFalse(service.released.get());
    }

    @Test
    public void teardownRunsOnceAndCancelsTheNotification() {
        play(0);
        LoopedPlayer main = service.playlist.get(0).audioPlayer;
        // The second call adds nothing. The players stop at once, but the session is only released
        // on the next tick.
        service.fadeOutAndStop(false);
        service.fadeOutAndStop(true);
        assertFalse(main.isPlaying());
        assertNotNull(service.mediaSession);
        Harness.advance(1);
        assertNull(service.mediaSession);
        assertNull(notification());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // After teardown playAt is ignored and the index stays at 0.
        service.playAt(2);
        assertEquals(0, service.currentIndex);
    }

    @Test
    public void stateIsBroadcastEachSecond() {
        play(2);
        service.setSleepTimer(100);
        Harness.advance(1);
        Intent state = null;
        // Keeps the last matching broadcast, which is the state sent after the latest tick.
        for (Intent sent : shadowOf(Harness.app()).getBroadcastIntents()) {
            if ("com.ralrelio.relaxingsounds.broadcast".equals(sent.getAction())) state = sent;
        }
        assertNotNull(state);
        assertEquals(2, state.getIntExtra("position", -1));
        // One tick has taken the timer from 100 to 99.
        assertEquals(99, state.getIntExtra("timer", -1));
        // Crickets, the forest's main track, is 4 s long and has played for a second.
        assertEquals(4, state.getIntExtra("trackDuration", -1));
        assertEquals(3, state.getIntExtra("timeToTrackEnd", -1));
        assertFalse(state.getBooleanExtra("paused", true));
    }
}
