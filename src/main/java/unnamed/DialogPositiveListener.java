/*
 * Opens the system write-settings screen for this app through the activity's settings launcher;
 * the launcher's callback handles the return to the set-as flow.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.ralrelio.relaxingmusicsleepsounds.ImagesActivity;

/**
 * The write-settings dialog's "allow": opens the system screen that grants it.
 */
public class DialogPositiveListener implements DialogInterface.OnClickListener {
    private final ImagesActivity activity;
    private final int kind;

    public DialogPositiveListener(ImagesActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The "package:" URI points the settings screen at this app's own entry instead of a
        // general list.
        activity.settingsLauncher.launch(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Uri.parse("package:" + activity.getPackageName())));
    }
}
