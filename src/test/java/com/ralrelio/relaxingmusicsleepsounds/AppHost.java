package com.ralrelio.relaxingmusicsleepsounds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part, as Android would do it: the Application, then the launcher activity from the
 * manifest; it leaves target/start-screen.png and prints the screen's texts. The media decoders
 * of a device are told each raw sound's real length, read from its file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        registerSounds(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(app.getClass().getSimpleName() + " started " + activity.getClass().getSimpleName()
                + "; screenshot target/start-screen.png; texts:");
        printTexts(root);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Each raw sound's length as its OGG file gives it: last granule position over sample rate. */
    public static void registerSounds(Context context) throws Exception {
        for (Field field : R.raw.class.getFields()) {
            int id = field.getInt(null);
            byte[] data;
            try (InputStream in = context.getResources().openRawResource(id)) {
                data = in.readAllBytes();
            }
            long duration = oggDurationMs(data);
            Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + field.getName());
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, uri),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
            // MediaPlayer.create(context, id) opens "android.resource://<package>/<id>".
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo((int) duration, 0);
            // A looping ShadowMediaPlayer posts its next event twice on each loop; the queued
            // copies are dropped at the start of every loop, so the queue does not double.
            info.scheduleEventAtOffset(1, (mp, shadow) -> shadow.getHandler().removeMessages(ShadowMediaPlayer.MEDIA_EVENT));
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + id), info);
        }
    }

    static long oggDurationMs(byte[] data) {
        int header = indexOf(data, "\u0001vorbis".getBytes(), 0);
        long rate = le(data, header + 12, 4);
        long granule = 0;
        for (int page = indexOf(data, "OggS".getBytes(), 0); page >= 0; page = indexOf(data, "OggS".getBytes(), page + 4)) {
            granule = Math.max(granule, le(data, page + 6, 8));
        }
        return granule * 1000 / rate;
    }

    private static long le(byte[] data, int at, int n) {
        long value = 0;
        for (int i = n - 1; i >= 0; i--) value = (value << 8) | (data[at + i] & 0xff);
        return value;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }
}
