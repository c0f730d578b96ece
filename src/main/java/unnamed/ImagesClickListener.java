/*
 * Dispatches player-screen clicks by the kind fixed at construction. It reads and updates
 * ImagesActivity's shared state (position, favorites, isPaused, isRepeat) and calls the
 * MusicService only when isBound is true. Favourite and repeat changes are saved to preferences at
 * once. Pause flips the activity flag even when no service is bound. Ringtone and alarm share one
 * path: it records the set-as type, then checks write settings or asks for storage permission.
 */
package unnamed;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.ralrelio.relaxingmusicsleepsounds.BuildConfig;
import com.ralrelio.relaxingmusicsleepsounds.ImagesActivity;
import com.ralrelio.relaxingmusicsleepsounds.LikeList;
import com.ralrelio.relaxingmusicsleepsounds.R;

/**
 * The player screen's buttons: 0 favourite, 1 off-timer, 2 timer, 3 info, 4 pause, 5 settings,
 * 6 share, 7 ringtone, 8 repeat, 9 alarm.
 */
public class ImagesClickListener implements View.OnClickListener {
    private final ImagesActivity activity;
    private final int kind;

    public ImagesClickListener(ImagesActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                if (activity.favorites.contains(activity.position)) {
                    // Integer.valueOf makes this remove the value; remove(int) would remove by
                    // index instead.
                    activity.favorites.remove(Integer.valueOf(activity.position));
                } else {
                    activity.favorites.add(activity.position);
                }
                LikeList.saveLikeListInSharedPreferences(activity, activity.favorites);
                activity.updateFavoriteButton();
                break;
            case 1:
            case 2:
                activity.toggleTimer();
                break;
            case 3:
                activity.showMessage(activity.soundTitles.get(activity.position) + " - " + activity.getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME, 3);
                break;
            case 4:
                // The flag flips first, and the button's selected state mirrors it.
                activity.isPaused = !activity.isPaused;
                if (activity.isBound) {
                    if (activity.isPaused) {
                        MediaSessionCallback.pause(activity.musicService);
                    } else {
                        // Resuming plays the current position again through playAt rather than a
                        // separate resume call.
                        activity.musicService.playAt(activity.position);
                    }
                }
                view.setSelected(activity.isPaused);
                break;
            case 5:
                activity.startActivity(new Intent(Settings.ACTION_SOUND_SETTINGS));
                break;
            case 6:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
                share.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name) + ": " + activity.soundTitles.get(activity.position)
                        + "\n" + activity.getString(R.string.MAS_play_store_link_part2) + activity.getPackageName());
                activity.startActivity(Intent.createChooser(share, activity.getString(R.string.MAS_msg_share_app_with)));
                break;
            case 7:
            case 9:
                // Ringtone stores 2 and alarm stores 4; the type is kept for when the sound is
                // set.
                activity.setAsType = kind == 7 ? 2 : 4;
                if (activity.hasStoragePermission()) {
                    activity.checkWriteSettings();
                } else {
                    // Request code 23 is the same code ActivityResultHandler passes to
                    // onRequestPermissionsResult, so both routes reach one handler.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 23);
                }
                break;
            case 8:
                activity.isRepeat = !activity.isRepeat;
                // Saved under "startSlideshow", the key the service reads when it starts.
                AppUtils.saveRepeat(activity, activity.isRepeat);
                if (activity.isBound) {
                    activity.musicService.setRepeat(activity.isRepeat);
                }
                activity.updateTimerViews();
                break;
        }
    }
}
