package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrelio.relaxingmusicsleepsounds.ImagesActivity;
import com.ralrelio.relaxingmusicsleepsounds.MusicService;
import com.ralrelio.relaxingmusicsleepsounds.R;

/**
 * The service's state each second: the sound it plays, the timer, the track time and pause.
 */
public class PlayerReceiver extends BroadcastReceiver {
    private final int kind;
    private final ImagesActivity activity;

    public PlayerReceiver(int kind, ImagesActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ImagesActivity a = activity;
        int position = intent.getIntExtra("position", a.position);
        if (position >= 0 && position != a.position) {
            a.position = position;
            a.updateSoundViews(true);
            a.updateFavoriteButton();
            a.scheduleUiRefresh();
            a.scrollToSelected((char) 1);
        }
        a.timerState = intent.getIntExtra("timer", 0);
        a.updateTimerViews();
        if (a.timerState != 0) {
            a.timerText.setText(MusicService.formatHoursMinutesSeconds(a.timerState));
        }
        a.trackDuration = Math.max(intent.getIntExtra("trackDuration", 0), 0);
        a.timeToTrackEnd = Math.max(intent.getIntExtra("timeToTrackEnd", 0), 0);
        a.trackSeekBar.setMax(a.trackDuration);
        a.trackSeekBar.setProgress(a.trackDuration - a.timeToTrackEnd);
        a.trackTimeText.setText(MusicService.formatMinutesSeconds(a.trackDuration));
        a.isPaused = intent.getBooleanExtra("paused", a.isPaused);
        a.findViewById(R.id.pause_toggle_button).setSelected(a.isPaused);
        a.isRepeat = intent.getBooleanExtra("repeat", a.isRepeat);
        if (a.repeatButton != null) {
            a.repeatButton.setSelected(a.isRepeat);
        }
    }
}
