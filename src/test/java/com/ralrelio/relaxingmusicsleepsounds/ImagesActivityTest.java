/*
 * Tests the player screen against a service started and bound as the system would do it. Each test
 * opens the screen through the shared harness with a type and a position, then drives its views.
 * It checks the service's playlist, timer and flags, the stored preferences and the shown texts.
 * Setup clears the slideshow flag before the service starts, so every test begins with repeat off.
 */
package com.ralrelio.relaxingmusicsleepsounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.shawnlin.numberpicker.NumberPicker;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.ImageListAdapter;
import unnamed.TrackSeekBarListener;

/**
 * The player screen as the main screen opens it, bound to the running service.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagesActivityTest {
    /**
     * The service created in setup; the screen under test binds to this same instance.
     */
    private MusicService service;
    /**
     * The app's preferences file, which both screen and service use; the tests seed and check
     * values here.
     */
    private SharedPreferences prefs;

    @Before
    public void start() throws Exception {
        prefs = Harness.app().getSharedPreferences("RMpreferences", Context.MODE_PRIVATE);
        // commit writes synchronously, so the flag is already stored when the service is created
        // on the next line.
        prefs.edit().putBoolean("startSlideshow", false).commit();
        service = Harness.startService();
    }

    /**
     * Returns the sound positions held by the carousel's adapter, in adapter order. The cast
     * assumes every item is an ItemHolder.
     */
    private static ArrayList<Integer> carousel(ImagesActivity a) {
        ImageListAdapter adapter = (ImageListAdapter) ((RecyclerView) a.findViewById(R.id.rview)).getAdapter();
        ArrayList<Integer> shown = new ArrayList<>();
        for (Object item : adapter.items) shown.add(((ItemHolder) item).sndPosition);
        return shown;
    }

    /**
     * Finds a view inside one additional-sound row, whose container id is derived from the slot
     * number.
     */
    private static View row(ImagesActivity a, int slot, int view) {
        return a.findViewById(ImagesActivity.getToggleId(slot)).findViewById(view);
    }

    @Test
    public void opensAtTheRequestedSoundAndPlaysIt() {
        ImagesActivity a = Harness.openPlayer(0, 1).get();
        // Type 0 at position 1 still loads all three sounds into the carousel: positions 0, 1 and
        // 2.
        assertEquals(Arrays.asList(0, 1, 2), carousel(a));
        // The expected class name is built from the activity's name, so the service must sit in
        // the same package.
        assertEquals(ImagesActivity.class.getName().replace("ImagesActivity", "MusicService"),
                shadowOf(Harness.app()).getNextStartedService().getComponent().getClassName());
        assertTrue(a.isBound);
        assertEquals(1, service.currentIndex);
        assertTrue(service.playlist.get(0).audioPlayer.isPlaying());
        // The main track, thunder (3 s), is heard and the track bar follows it.
        assertTrue(service.playlist.get(1).audioPlayer.isPlaying());
        // Two simulated seconds let the screen's periodic refresh post the title and move the bar.
        Harness.advance(2);
        assertEquals("Ocean", a.contentView.getText().toString());
        // The bar's maximum is the main track's length in whole seconds, 3 for thunder.
        assertEquals(3, a.trackSeekBar.getMax());
        assertTrue(a.trackSeekBar.getProgress() > 0);
    }

    @Test
    public void unavailableSoundsAreSkipped() {
        // Fire's and birds' flags are off: the screen moves on to rain.
        ImagesActivity a = Harness.openPlayer(0, 3).get();
        // The screen's position and the service's index both end at 0, so the two agree after the
        // skip.
        assertEquals(0, a.position);
        assertEquals(0, service.currentIndex);
    }

    @Test
    public void pickingAnotherSoundMovesScreenAndService() {
        ImagesActivity a = Harness.openPlayer(0, 0).get();
        RecyclerView strip = a.findViewById(R.id.rview);
        // The strip is measured and laid out by hand at 1000 by 300, because view holders exist
        // only after a layout; without it the lookup below would find none.
        strip.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1000, 300);
        int first = ((androidx.recyclerview.widget.LinearLayoutManager) strip.getLayoutManager()).findFirstVisibleItemPosition();
        // The item two places after the first visible one is position 2, forest, given that
        // position 0 is first.
        strip.findViewHolderForAdapterPosition(first + 2).itemView.performClick();
        // Switching sounds creates new pooled players, so they must be marked decoded again before
        // playback is checked.
        Harness.decodeAll(service);
        assertEquals(2, a.position);
        assertEquals(2, service.currentIndex);
        // Playlist entry 0 follows the picked sound through soundPos.
        assertEquals(2, service.playlist.get(0).soundPos);
        Harness.advance(1);
        assertEquals("Forest", a.contentView.getText().toString());
    }

    @Test
    public void additionalSoundsAreSwitchedSetAndKeptPerTheme() {
        ActivityController<ImagesActivity> controller = Harness.openPlayer(0, 0);
        ImagesActivity a = controller.get();
        // Rain has three additional sounds: rows 1 to 3.
        assertEquals(View.VISIBLE, a.findViewById(ImagesActivity.getToggleId(3)).getVisibility());
        // Row 3 visible and row 4 gone together bound the number of rows at three.
        assertEquals(View.GONE, a.findViewById(ImagesActivity.getToggleId(4)).getVisibility());
        // 40 is the row's volume before anything is stored for this theme.
        assertEquals(40, ((SeekBar) row(a, 2, R.id.volume_seekbar)).getProgress());
        // The control button starts the sound, stores "0_Ply_2" as true and labels the toggle On.
        row(a, 2, R.id.control_button).performClick();
        Harness.decodeAll(service);
        assertTrue(service.playlist.get(2).audioPlayer.isPlaying());
        assertTrue(prefs.getBoolean("0_Ply_2", false));
        assertEquals("On", ((ToggleButton) row(a, 2, R.id.add_button)).getText().toString());
        SeekBar volume = (SeekBar) row(a, 2, R.id.volume_seekbar);
        // The listener is called as a touch would call it, with fromUser true, and then released.
        // So 25 is both applied to the service and stored.
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 25, true);
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        assertEquals(25f, service.playlist.get(2).fVolume, 0f);
        row(a, 3, R.id.add_button).performClick();
        // The or accepts a slot that is marked to play but not yet heard.
        assertTrue(service.playlist.get(3).audioPlayer.isPlaying() || service.playlist.get(3).play);
        row(a, 3, R.id.add_button).performClick();
        assertFalse(service.playlist.get(3).play);
        // The screen is destroyed and reopened against the same service and preferences. Slot 2
        // must come back at 25 and on, and slot 3 off.
        controller.pause().stop().destroy();
        ImagesActivity again = Harness.openPlayer(0, 0).get();
        assertEquals(25, ((SeekBar) row(again, 2, R.id.volume_seekbar)).getProgress());
        assertTrue(again.soundPlayer.isPlayerPlaying(2));
        assertEquals("On", ((ToggleButton) row(again, 2, R.id.add_button)).getText().toString());
        assertFalse(again.soundPlayer.isPlayerPlaying(3));
    }

    @Test
    public void pauseAndResume() {
        ImagesActivity a = Harness.openPlayer(0, 0).get();
        View pause = a.findViewById(R.id.pause_toggle_button);
        pause.performClick();
        assertTrue(a.isPaused && pause.isSelected());
        assertFalse(service.playlist.get(0).audioPlayer.isPlaying());
        // Pausing also deactivates the media session, and a second click restarts the main player.
        assertFalse(service.mediaSession.isActive());
        pause.performClick();
        assertTrue(service.playlist.get(0).audioPlayer.isPlaying());
        assertFalse(pause.isSelected());
    }

    @Test
    public void sleepTimerIsSetFromThePickerAndClearedRestoringVolumes() {
        ImagesActivity a = Harness.openPlayer(0, 0).get();
        a.findViewById(R.id.timer_toggle_button).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof MyTimePickerDialog);
        assertEquals("Sleep timer", ((TextView) picker.findViewById(R.id.time_picker_title)).getText().toString());
        ((NumberPicker) picker.findViewById(R.id.number_picker_hr)).setValue(1);
        ((NumberPicker) picker.findViewById(R.id.number_picker_min)).setValue(30);
        // Set with 1 h 30 min, the picker yields 5400 s for the service, 01:30:00 on screen and 30
        // in timerMins.
        picker.findViewById(R.id.promptDlgButtonSet).performClick();
        assertEquals(5400, service.sleepTimerSeconds);
        assertEquals("01:30:00", a.timerText.getText().toString());
        assertEquals(30, prefs.getInt("timerMins", 0));
        // One simulated second later the countdown shows one second less.
        Harness.advance(1);
        assertEquals("01:29:59", a.timerText.getText().toString());
        // The main volume is lowered to 10 first, so clearing the timer visibly restores it to
        // 100.
        service.playlist.setVolume(0, 10f);
        a.findViewById(R.id.menu_offtimer).performClick();
        assertEquals(0, service.sleepTimerSeconds);
        assertEquals(100f, service.playlist.get(0).fVolume, 0f);
        assertEquals("Timer cleared", ShadowToast.getTextOfLatestToast());
        assertEquals("00:00:00", a.timerText.getText().toString());
    }

    @Test
    public void repeatIsKeptAndHandedToTheService() {
        ImagesActivity a = Harness.openPlayer(0, 0).get();
        a.findViewById(R.id.repeat_toggle_button).performClick();
        // idle lets work posted by the click run before the stored flag and the service's flag are
        // checked.
        Harness.idle();
        assertTrue(prefs.getBoolean("startSlideshow", false));
        assertTrue(service.slideshowEnabled);
        assertTrue(a.findViewById(R.id.repeat_toggle_button).isSelected());
    }

    @Test
    public void favouritesAreKeptAndType99ShowsOnlyThem() {
        ImagesActivity a = Harness.openPlayer(0, 2).get();
        // Liking position 2 stores the list [2]. Type 99 then opens a carousel of liked sounds
        // only, and its screen position is that sound's own position, 2, not the carousel index 0.
        a.findViewById(R.id.menu_fav).performClick();
        assertTrue(a.findViewById(R.id.menu_fav).isSelected());
        assertEquals(Arrays.asList(2), LikeList.loadLikeListFromSharedPreferences(a));
        ImagesActivity favourites = Harness.openPlayer(99, 0).get();
        assertEquals(Arrays.asList(2), carousel(favourites));
        assertEquals(2, favourites.position);
        // Unliking from the favourites screen empties the stored list.
        favourites.findViewById(R.id.menu_fav).performClick();
        assertTrue(LikeList.loadLikeListFromSharedPreferences(a).isEmpty());
    }

    @Test
    public void shareInfoSettingsAndThePanelButtons() {
        ImagesActivity a = Harness.openPlayer(0, 0).get();
        a.findViewById(R.id.menu_share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // The chooser wraps the actual send intent, and that intent's text names the current
        // sound.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Rain"));
        a.findViewById(R.id.menu_settings).performClick();
        // Settings opens the system sound settings, and info shows a toast starting with the
        // sound's name.
        assertEquals(Settings.ACTION_SOUND_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        a.findViewById(R.id.menu_info).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Rain"));
        SlidingUpPanelLayout panel = a.findViewById(R.id.sliding_panel);
        // performClick only starts the slide; settle drives it to its end before the state is
        // read.
        a.findViewById(R.id.slide_up_button).performClick();
        settle(panel);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        assertEquals(View.VISIBLE, a.findViewById(R.id.slide_down_button).getVisibility());
        a.findViewById(R.id.slide_down_button).performClick();
        settle(panel);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
        assertEquals(View.GONE, a.findViewById(R.id.slide_down_button).getVisibility());
    }

    /** No frames are drawn here: the panel's slide is run to its end by hand. */
    private static void settle(SlidingUpPanelLayout panel) {
        // 100 steps of 16 ms cover 1.6 s of simulated time, each followed by one computeScroll.
        for (int i = 0; i < 100; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            panel.computeScroll();
        }
    }

    @Test
    public void backStopsPlaybackAndReturnsThePlayerVolume() {
        // A base player volume of 80 is stored before opening, and it is expected back under
        // playerVolume in the result intent.
        VolumeControl.storeBasePlayerVolume(Harness.app(), 80);
        ImagesActivity a = Harness.openPlayer(0, 0).get();
        LoopedPlayer main = service.playlist.get(0).audioPlayer;
        // onKeyDown returns true, meaning back was consumed. The main player stops at once, but
        // the service's released flag is checked only after one more second.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(80, shadowOf(a).getResultIntent().getIntExtra("playerVolume", -1));
        assertFalse(main.isPlaying());
        Harness.advance(1);
        assertTrue(service.released.get());
    }

    @Test
    public void serviceStateUpdatesTheScreenAndTheBarSeeks() {
        ImagesActivity a = Harness.openPlayer(0, 0).get();
        // 125 s minus one elapsed second gives 124 s, shown as 00:02:04.
        service.setSleepTimer(125);
        Harness.advance(1);
        assertEquals("00:02:04", a.timerText.getText().toString());
        // The bar's maximum is 5 while rain is the current sound.
        assertEquals(5, a.trackSeekBar.getMax());
        // A change made on the service side reaches the screen on its next refresh.
        service.playAt(1);
        Harness.advance(1);
        assertEquals(1, a.position);
        assertEquals("Ocean", a.contentView.getText().toString());
        // The ocean's main track is thunder (3 s): it is sought to 2 s.
        Harness.decodeAll(service);
        a.trackSeekBar.setProgress(2);
        // A new listener is built to simulate the release. The seek to progress 2 lands at 2000
        // ms, so the bar counts whole seconds.
        new TrackSeekBarListener(a).onStopTrackingTouch(a.trackSeekBar);
        Harness.idle();
        assertEquals(2000, service.playlist.get(1).audioPlayer.getCurrentPosition());
    }
}
