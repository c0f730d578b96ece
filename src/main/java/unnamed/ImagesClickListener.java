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
        ImagesActivity a = activity;
        switch (kind) {
            case 0:
                if (a.favorites.contains(a.position)) {
                    a.favorites.remove(Integer.valueOf(a.position));
                } else {
                    a.favorites.add(a.position);
                }
                LikeList.saveLikeListInSharedPreferences(a, a.favorites);
                a.updateFavoriteButton();
                break;
            case 1:
            case 2:
                a.toggleTimer();
                break;
            case 3:
                a.showMessage(a.soundTitles.get(a.position) + " - " + a.getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME, 3);
                break;
            case 4:
                a.isPaused = !a.isPaused;
                if (a.isBound) {
                    if (a.isPaused) {
                        MediaSessionCallback.pause(a.musicService);
                    } else {
                        a.musicService.playAt(a.position);
                    }
                }
                view.setSelected(a.isPaused);
                break;
            case 5:
                a.startActivity(new Intent(Settings.ACTION_SOUND_SETTINGS));
                break;
            case 6:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, a.getString(R.string.app_name));
                share.putExtra(Intent.EXTRA_TEXT, a.getString(R.string.app_name) + ": " + a.soundTitles.get(a.position)
                        + "\n" + a.getString(R.string.MAS_play_store_link_part2) + a.getPackageName());
                a.startActivity(Intent.createChooser(share, a.getString(R.string.MAS_msg_share_app_with)));
                break;
            case 7:
            case 9:
                a.setAsType = kind == 7 ? 2 : 4;
                if (a.hasStoragePermission()) {
                    a.checkWriteSettings();
                } else {
                    ActivityCompat.requestPermissions(a, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 23);
                }
                break;
            case 8:
                a.isRepeat = !a.isRepeat;
                AppUtils.saveRepeat(a, a.isRepeat);
                if (a.isBound) {
                    a.musicService.setRepeat(a.isRepeat);
                }
                a.updateTimerViews();
                break;
        }
    }
}
