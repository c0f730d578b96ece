/*
 * Tests the launcher's main screen. Each test launches it with a launcher intent, waits until the
 * banner is ready, clicks buttons or options entries, and checks the started activities and
 * services, toasts, dialogs and stored preferences. The choose helper finds an options entry by
 * its icon, not by its place, so entries can be reordered without breaking the tests.
 */
package com.ralrelio.relaxingmusicsleepsounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.medio.locale.LocaleManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.RatingDialog;

/**
 * The main screen as the launcher starts it, with the ad, consent, billing and remote-config
 * stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The app's preferences, shared with the screen; tests seed run counts and sound flags here
     * before launching.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = Harness.app().getSharedPreferences("RMpreferences", Context.MODE_PRIVATE);
    }

    private MainActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity a = controller.get();
        // The remote-config fetch fails in the background; its listener then runs on the main thread.
        for (int i = 0; i < 250 && !a.bannerReady; i++) {
            // Real sleeps are needed because the fetch runs off the main thread, and idle then
            // runs what it posted. There are at most 250 rounds of 20 ms, about 5 s, after which
            // the screen is returned whether the banner is ready or not.
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
            Harness.idle();
        }
        return a;
    }

    private static Intent next(MainActivity a) {
        // Takes the next started activity off the queue, or null if none is pending; each call
        // consumes one.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Picks the options entry with this icon. */
    private static void choose(MainActivity a, int icon) {
        // Each call opens a fresh options dialog and clicks the first entry whose listItemImage
        // equals the icon. A missing icon fails the test with an AssertionError.
        a.findViewById(R.id.btnOptions).performClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = options.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((ListMenu.menuItem) adapter.getItem(i)).listItemImage == icon) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
                Harness.idle();
                return;
            }
        }
        throw new AssertionError("no such entry");
    }

    @Test
    public void startCountsTheRunSettlesTheLocaleAndPassesTheAdGate() {
        MainActivity a = launch();
        // The first launch stores runCnt 1. A second launch in the same test raises it to 2, so
        // each launch counts once.
        assertEquals(1, prefs.getInt("runCnt", 0));
        assertEquals("en", a.language);
        assertEquals(0, a.localeSettings.selectedItem);
        assertFalse(a.regionRestricted);
        assertTrue(a.consentReady && a.interstitialReady && a.bannerReady);
        // Once the gate has passed, no interstitial is held and the banner layout stays hidden.
        assertNull(a.interstitialAd);
        assertEquals(View.GONE, a.findViewById(R.id.banner_layout).getVisibility());
        assertNotNull(((CustomImageView) a.findViewById(R.id.imgMainBg)).getDrawable());
        launch();
        assertEquals(2, prefs.getInt("runCnt", 0));
    }

    @Test
    public void unlistedCountryIsRestrictedAndLosesTheDisableAdsEntry() {
        TelephonyManager tm = (TelephonyManager) Harness.app().getSystemService(Context.TELEPHONY_SERVICE);
        // A SIM country of cn makes the region restricted. The options then lack the disable-ads
        // entry, which leaves 10 entries.
        shadowOf(tm).setSimCountryIso("cn");
        MainActivity a = launch();
        assertTrue(a.regionRestricted);
        a.findViewById(R.id.btnOptions).performClick();
        ListAdapter adapter = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            assertTrue(((ListMenu.menuItem) adapter.getItem(i)).listItemImage != R.drawable.custom_actionbar_disable_ads);
        }
        assertEquals(10, adapter.getCount());
    }

    @Test
    public void playStopAndVolumeButtons() {
        // Sound 2 with slot 1 switched on is what later makes updateSelectionBackground return
        // true.
        prefs.edit().putBoolean("2_Ply_1", true).commit();
        MainActivity a = launch();
        Harness.advance(6);
        a.findViewById(R.id.button_PLAY).performClick();
        // PLAY opens the player only after a one-second delay, so nothing has started right after
        // the click.
        assertNull(next(a));
        Harness.advance(1);
        Intent opened = next(a);
        assertEquals(ImagesActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(0, opened.getIntExtra("mPosition", -1));
        a.findViewById(R.id.button_STOP).performClick();
        // STOP stops the music service itself.
        assertEquals(MusicService.class.getName(), shadowOf(a).getNextStoppedService().getComponent().getClassName());
        AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        // The main screen loads no sound group itself; rain's gives the box its player rows.
        a.soundPlayer.reinit(0);
        a.findViewById(R.id.button_VOLUME).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.volume_control_box).getVisibility());
        // Dragged to zero, then unmuted by its button, each volume is heard again.
        SeekBar system = a.findViewById(R.id.sys_volume_control);
        View theme = a.findViewById(R.id.player_volume_box0);
        SeekBar player = theme.findViewById(R.id.player_volume_control);
        // Each bar is set to 0 and its listener called as a touch and a release would call it, so
        // the zero is applied and stored, not just drawn.
        for (SeekBar bar : new SeekBar[]{system, player}) {
            bar.setProgress(0);
            shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 0, true);
            shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        }
        a.findViewById(R.id.sys_volume_control_mute).performClick();
        theme.findViewById(R.id.player_volume_control_mute).performClick();
        // After both mute buttons, the stream and the theme's player volume are both above zero
        // again.
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);
        assertTrue(a.soundPlayer.getPlayerVolume(0) > 0);
        // A sound with an additional sound on counts as selected.
        assertTrue(a.updateSelectionBackground());
    }

    @Test
    public void galleryListsTheSoundsOpensThemAndKeepsLikes() {
        MainActivity a = launch();
        ListView list = a.findViewById(R.id.gallery_list);
        // The adapter holds one row more than the three sounds.
        assertEquals(3 + 1, list.getAdapter().getCount());
        // Adapter row 3 holds forest, whose sound position is 2, as the like list and the opened
        // intent both show.
        View forest = list.getAdapter().getView(3, null, list);
        forest.findViewById(R.id.like).performClick();
        assertTrue(forest.findViewById(R.id.like).isSelected());
        assertTrue(LikeList.loadLikeListFromSharedPreferences(a).contains(2));
        // Six seconds pass first, as before PLAY, and the player opens one second after the image
        // is clicked.
        Harness.advance(6);
        forest.findViewById(R.id.gallery_image).performClick();
        Harness.advance(1);
        assertEquals(2, next(a).getIntExtra("mPosition", -1));
        forest.findViewById(R.id.like).performClick();
        assertTrue(LikeList.loadLikeListFromSharedPreferences(a).isEmpty());
    }

    @Test
    public void languageChoiceIsAppliedFromTheOptions() {
        MainActivity a = launch();
        // The entry with the new icon opens the language list. Clicking row 1 stores pl and
        // applies it to the screen.
        choose(a, R.drawable.custom_actionbar_new);
        AlertDialog languages = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = languages.getListView();
        assertTrue(list.getAdapter() instanceof LangListAdapter);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Harness.idle();
        assertEquals("pl", LocaleManager.getLanguage(a));
        assertEquals("pl", a.language);
    }

    @Test
    public void optionsEntriesDoWhatTheySay() {
        MainActivity a = launch();
        choose(a, R.drawable.custom_actionbar_feedback);
        // Feedback opens a mailto link whose subject names the app.
        assertTrue(next(a).getDataString().startsWith("mailto:?subject=Relaxing Sounds 5.8 (27)"));
        choose(a, R.drawable.custom_actionbar_share);
        assertEquals(Intent.ACTION_CHOOSER, next(a).getAction());
        choose(a, R.drawable.custom_actionbar_rate);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        choose(a, R.drawable.custom_actionbar_battery_optimizations_settings);
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, next(a).getAction());
        choose(a, R.drawable.custom_actionbar_try_our_others_apps);
        // With no store to open, this entry shows the toast, and so does a five-star rating later.
        assertEquals("Cannot open the store", ShadowToast.getTextOfLatestToast());
        choose(a, R.drawable.custom_actionbar_disable_ads);
        // The purchase does not complete, so ads stay enabled.
        assertEquals("The purchase was not completed", ShadowToast.getTextOfLatestToast());
        assertFalse(a.adConfig.adsDisabled);
        choose(a, R.drawable.custom_actionbar_about);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void shareRateAndMoreButtons() {
        MainActivity a = launch();
        a.findViewById(R.id.btnShare).performClick();
        Intent share = next(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + a.getPackageName()));
        a.findViewById(R.id.btnRate).performClick();
        RatingDialog rating = (RatingDialog) ShadowDialog.getLatestDialog();
        rating.rate(2);
        // A rating of 2 opens mail with the score in the body, encoded as 2%2F5. A rating of 5
        // goes to the store instead.
        assertTrue(next(a).getDataString().contains("&body=2%2F5"));
        a.findViewById(R.id.btnRate).performClick();
        ((RatingDialog) ShadowDialog.getLatestDialog()).rate(5);
        assertEquals("Cannot open the store", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.btnMore).performClick();
        // btnMore starts no activity here.
        assertNull(next(a));
    }

    @Test
    public void backShowsTheExitDialog() {
        MainActivity a = launch();
        a.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        // First run: no ad views, and the button chooses the language.
        assertEquals(View.GONE, exit.findViewById(R.id.adView).getVisibility());
        Button button = exit.findViewById(R.id.btnDisableAds);
        assertEquals("Choose language", button.getText().toString());
        button.performClick();
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter() instanceof LangListAdapter);
        // No closes the dialog and keeps the screen open. Yes, on a second dialog, finishes it.
        exit.findViewById(R.id.btnNo).performClick();
        assertFalse(exit.isShowing());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void laterRunsOfferDisablingAdsAndTheBannerCloses() {
        // With runCnt seeded at 5, the exit dialog shows its ad view and the button offers to
        // disable ads. Removing the banner hides the ad view.
        prefs.edit().putInt("runCnt", 5).commit();
        MainActivity a = launch();
        a.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, exit.findViewById(R.id.adView).getVisibility());
        exit.findViewById(R.id.btnDisableAds).performClick();
        assertEquals("The purchase was not completed", ShadowToast.getTextOfLatestToast());
        exit.findViewById(R.id.btnRemoveBanner).performClick();
        assertEquals(View.GONE, exit.findViewById(R.id.adView).getVisibility());
    }
}
