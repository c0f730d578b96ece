/*
 * Opens the player screen on theme 0 with the service running and sound 3 switched on, then makes
 * the mix by tapping the ringtone or alarm menu entries. The write-settings grant is set through
 * the app-op shadow. The mix is an ffmpeg run that calls back on another thread; awaitMerge polls
 * the screen's ffmpegSessionId and idles the main looper until the screen has handled that
 * callback. Results are checked on the files left in the screen's files directory, on the system's
 * default ringtone or alarm, and on the dialogs and toasts shown.
 */
package com.ralrelio.relaxingmusicsleepsounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Process;
import android.provider.Settings;
import android.widget.TextView;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * Setting the current mix as ringtone or alarm from the player screen, mixed by the real ffmpeg.
 */
@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {
    private ImagesActivity screen;

    @Before
    public void open() throws Exception {
        Context app = Harness.app();
        app.getSharedPreferences("RMpreferences", Context.MODE_PRIVATE).edit()
                .putBoolean("startSlideshow", false).putBoolean("0_Ply_3", true).putInt("0_Vol_3", 80).commit();
        Harness.startService();
        screen = Harness.openPlayer(0, 0).get();
    }

    private void allowWriteSettings(boolean allowed) {
        // Sets the WRITE_SETTINGS app op for this app's uid and package; allowed or errored
        // decides whether the screen asks for the grant.
        AppOpsManager appOps = (AppOpsManager) screen.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), screen.getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** Waits for the ffmpeg run to call back and the screen to handle it. */
    private void awaitMerge() throws InterruptedException {
        // Polls up to 300 times, 100 ms apart, for about 30 s in all, and idles the main looper
        // each time so the posted callback is handled. ffmpegSessionId falling back to 0 marks the
        // run as done. On timeout the loop simply returns, and the assertions that follow fail.
        for (int i = 0; i < 300 && screen.ffmpegSessionId != 0; i++) {
            Thread.sleep(100);
            Harness.idle();
        }
    }

    /** The mix's loudness around one tone, as ffmpeg measures it. */
    private static double toneLevelDb(File file, int hz) throws Exception {
        // A narrow band-pass with Q 20 around hz keeps mostly that tone, and astats reports the
        // levels of what passes.
        java.lang.Process ffmpeg = new ProcessBuilder("ffmpeg", "-i", file.getPath(), "-af",
                "bandpass=f=" + hz + ":width_type=q:w=20,astats=metadata=0", "-f", "null", "-").redirectErrorStream(true).start();
        String out = new String(ffmpeg.getInputStream().readAllBytes());
        // Takes the last "RMS level dB:" in the output (13 is the label's length) and reads the
        // number up to the end of its line.
        String level = out.substring(out.lastIndexOf("RMS level dB:") + 13);
        return Double.parseDouble(level.substring(0, level.indexOf('\n')).trim());
    }

    @Test
    public void withoutTheGrantTheDialogAsksForIt() throws Exception {
        allowWriteSettings(false);
        // Without the grant, the alarm entry shows a dialog instead of mixing.
        screen.findViewById(R.id.menu_alarm).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(R.string.write_settings_msg_alarm),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button sends the user to this app's page of the write-settings screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.idle();
        Intent asked = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.getAction());
        assertEquals("package:" + screen.getPackageName(), asked.getDataString());
        // Back with the grant, the mix goes on.
        allowWriteSettings(true);
        // Coming back from that screen with the grant now set starts the mix at once.
        shadowOf(screen).receiveResult(asked, android.app.Activity.RESULT_OK, new Intent());
        Harness.idle();
        assertTrue(screen.ffmpegSessionId != 0);
        awaitMerge();
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void theMixIsMadeTaggedAndSetAsRingtone() throws Exception {
        allowWriteSettings(true);
        screen.findViewById(R.id.menu_ringtone).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("Mixing the sounds…", ((TextView) progress.findViewById(2131362225)).getText().toString());
        awaitMerge();
        assertFalse(progress.isShowing());
        // The sounds that are on, rain, its main track wind and stream, were copied out as the
        // mix's inputs; thunder is off.
        assertTrue(new File(screen.getFilesDir(), R.raw.rain + ".ogg").exists());
        assertTrue(new File(screen.getFilesDir(), R.raw.wind + ".ogg").exists());
        assertTrue(new File(screen.getFilesDir(), R.raw.stream + ".ogg").exists());
        assertFalse(new File(screen.getFilesDir(), R.raw.thunder + ".ogg").exists());
        // The merged file's length is checked to within 100 ms of 25000 ms.
        File merged = new File(screen.getFilesDir(), "MergedRelaxingSounds_0.ogg");
        assertEquals(25000, AppHost.oggDurationMs(Files.readAllBytes(merged.toPath())), 100);
        // The theme, rain's 220 Hz tone, is mixed at its full volume, above wind's 570 Hz.
        assertTrue(toneLevelDb(merged, 220) > toneLevelDb(merged, 570) + 6);
        // The copy tagged with the title has a generated name starting with tmpsound, and the last
        // one listed is kept.
        File tagged = null;
        for (File file : screen.getFilesDir().listFiles()) {
            if (file.getName().startsWith("tmpsound")) tagged = file;
        }
        assertNotNull(tagged);
        assertEquals("Rain", AudioFileIO.read(tagged).getTag().getFirst(FieldKey.TITLE));
        // The URI inserted for the mix is the one made the default ringtone.
        assertNotNull(screen.newRingtoneUri);
        assertEquals(screen.newRingtoneUri, RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE));
        assertEquals("Set as ringtone: Rain", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingTheScreenCancelsTheMix() throws Exception {
        allowWriteSettings(true);
        screen.findViewById(R.id.menu_alarm).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Leaving while the mix runs cancels it: the callback closes the progress dialog, shows
        // the failure toast and sets no alarm.
        screen.finishWithResult();
        awaitMerge();
        assertFalse(progress.isShowing());
        assertEquals("The sounds could not be mixed", ShadowToast.getTextOfLatestToast());
        assertEquals(null, RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_ALARM));
    }
}
