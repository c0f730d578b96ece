package unnamed;

import android.provider.Settings;

import androidx.activity.result.ActivityResultCallback;

import com.ralrelio.relaxingmusicsleepsounds.ImagesActivity;

/**
 * Back from a system screen in the set-as flow: 1 is the storage permission's answer, the others
 * return from a settings screen and go on once writing settings is allowed.
 */
@SuppressWarnings("rawtypes")
public class ActivityResultHandler implements ActivityResultCallback {
    private final ImagesActivity activity;
    private final int kind;

    public ActivityResultHandler(ImagesActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onActivityResult(Object result) {
        if (kind == 1) {
            activity.onRequestPermissionsResult(23, new String[0],
                    new int[]{Boolean.TRUE.equals(result) ? 0 : -1});
        } else if (Settings.System.canWrite(activity)) {
            activity.mergeAndSetRingtone(activity.position);
        }
    }
}
