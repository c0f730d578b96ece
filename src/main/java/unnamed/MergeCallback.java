/*
 * Runs when the FFmpeg session that mixed the tracks completes, and only judges success on the
 * delivering thread. On the main handler it closes the progress dialog, clears the activity's
 * session id, has the activity tag the output with the sound's title, writes that file into the
 * shared audio collection under the folder matching setAsType, and sets the new entry as that
 * type's system default. Any failure on the way ends in the same merge-failed message.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.FFmpegSessionCompleteCallback;
import com.medio.catchexception.CatchException;
import com.ralrelio.relaxingmusicsleepsounds.ImagesActivity;
import com.ralrelio.relaxingmusicsleepsounds.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The mix is made: it is tagged with the sound's title, put into the media store as a ringtone,
 * notification or alarm sound (setAsType 2, 3, 4) and set as that default.
 */
public class MergeCallback implements FFmpegSessionCompleteCallback {
    private final ImagesActivity activity;
    private final ArrayList tracks;
    private final ProgressDialogHolder progress;
    /**
     * Index into activity.soundTitles; it also numbers the stored file's name.
     */
    private final int position;
    private final String outputPath;

    public MergeCallback(ImagesActivity activity, ArrayList tracks, ProgressDialogHolder progress, int position, String outputPath) {
        this.activity = activity;
        this.tracks = tracks;
        this.progress = progress;
        this.position = position;
        this.outputPath = outputPath;
    }

    @Override
    public void apply(FFmpegSession session) {
        // Success needs all three: return code 0, at least one track and a non-empty output file.
        // A null return code counts as failure.
        final boolean made = session.getReturnCode() != null && session.getReturnCode() == 0
                && !tracks.isEmpty() && new File(outputPath).length() > 0;
        // Dialogs and activity state are touched only on the main thread, so the result is posted
        // through mainHandler.
        activity.mainHandler.post(() -> finish(made));
    }

    private void finish(boolean made) {
        if (progress.progressDialog != null && progress.progressDialog.isShowing()) {
            progress.progressDialog.dismiss();
        }
        activity.ffmpegSessionId = 0;
        Uri uri = null;
        // A finishing activity skips the media-store work and falls through to the failure
        // message.
        if (made && !activity.isFinishing()) {
            String title = (String) activity.soundTitles.get(position);
            File tagged = activity.createTempRingtone(new File(outputPath), title);
            if (tagged != null) {
                uri = addToMediaStore(tagged, title);
            }
        }
        // A failed mix, a finishing activity, a null tagged file and a failed insert all end here
        // alike.
        if (uri == null) {
            activity.showMessageRes(R.string.merge_failed, 3);
            return;
        }
        // setAsType 4 maps to alarm, 3 to notification, and any other value, 2 included, to
        // ringtone. addToMediaStore picks the folder by the same mapping.
        int type = activity.setAsType == 4 ? RingtoneManager.TYPE_ALARM
                : activity.setAsType == 3 ? RingtoneManager.TYPE_NOTIFICATION : RingtoneManager.TYPE_RINGTONE;
        RingtoneManager.setActualDefaultRingtoneUri(activity, type, uri);
        activity.newRingtoneUri = uri;
        activity.showMessage(activity.getSetAsLabel() + ": " + activity.soundTitles.get(position), 3);
    }

    /**
     * Returns the new entry's Uri, or null on any failure. On Q and later the row names a relative
     * folder and the bytes are streamed in after the insert. Before Q the file is first copied
     * into the public folder and the row points at that path.
     */
    private Uri addToMediaStore(File file, String title) {
        String folder = activity.setAsType == 4 ? Environment.DIRECTORY_ALARMS
                : activity.setAsType == 3 ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES;
        ContentResolver resolver = activity.getContentResolver();
        Uri collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // The name depends only on position, so setting the same sound again targets the same
        // entry; for example, position 7 gives RelaxingSounds_7.ogg. Any older row with that name
        // is deleted before the insert.
        String name = "RelaxingSounds_" + position + ".ogg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
        // Only the flag matching setAsType is true; any other value leaves all three false.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, activity.setAsType == 2);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, activity.setAsType == 3);
        values.put(MediaStore.Audio.Media.IS_ALARM, activity.setAsType == 4);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        try {
            File target = file;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder + "/");
            } else {
                File dir = Environment.getExternalStoragePublicDirectory(folder);
                target = new File(dir, name);
                if (!ImagesActivity.isDirectoryWritable(dir)) return null;
                copy(new FileInputStream(file), new FileOutputStream(target));
                values.put(MediaStore.MediaColumns.DATA, target.getAbsolutePath());
            }
            // The lookup key is the display name on Q and later, and the absolute path before.
            long oldId = ImagesActivity.queryMediaId(collection, Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? name : target.getAbsolutePath(), resolver, folder);
            if (oldId != -1) {
                resolver.delete(ContentUris.withAppendedId(collection, oldId), null, null);
            }
            Uri uri = resolver.insert(collection, values);
            if (uri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                OutputStream out = resolver.openOutputStream(uri);
                if (out == null) return null;
                copy(new FileInputStream(file), out);
            }
            return uri;
        } catch (Exception e) {
            CatchException.logException(e);
            return null;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        try (InputStream i = in; OutputStream o = out) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read reports no more bytes. Try-with-resources closes
            // both streams even when a write throws.
            for (int n; (n = i.read(buffer)) > 0; ) o.write(buffer, 0, n);
        }
    }
}
