/*
 * Each broadcast overwrites the player screen's copy of the service state and redraws the matching
 * views. Missing extras fall back to the screen's current position, pause and repeat values, but
 * to 0 for the timer and track times.
 */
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
        int position = intent.getIntExtra("position", activity.position);
        // A negative position is ignored, and an unchanged one skips the view rebuild, refresh and
        // scroll.
        if (position >= 0 && position != activity.position) {
            activity.position = position;
            activity.updateSoundViews(true);
            activity.updateFavoriteButton();
            activity.scheduleUiRefresh();
            activity.scrollToSelected(1);
        }
        activity.timerState = intent.getIntExtra("timer", 0);
        activity.updateTimerViews();
        // Zero means no timer, so the text is left as updateTimerViews set it.
        if (activity.timerState != 0) {
            activity.timerText.setText(MusicService.formatHoursMinutesSeconds(activity.timerState));
        }
        // Clamped at 0 so that neither value goes negative. Progress is the elapsed time: a 300 s
        // track with 120 s left shows 180.
        activity.trackDuration = Math.max(intent.getIntExtra("trackDuration", 0), 0);
        activity.timeToTrackEnd = Math.max(intent.getIntExtra("timeToTrackEnd", 0), 0);
        activity.trackSeekBar.setMax(activity.trackDuration);
        activity.trackSeekBar.setProgress(activity.trackDuration - activity.timeToTrackEnd);
        activity.trackTimeText.setText(MusicService.formatMinutesSeconds(activity.trackDuration));
        activity.isPaused = intent.getBooleanExtra("paused", activity.isPaused);
        activity.findViewById(R.id.pause_toggle_button).setSelected(activity.isPaused);
        activity.isRepeat = intent.getBooleanExtra("repeat", activity.isRepeat);
        if (activity.repeatButton != null) {
            activity.repeatButton.setSelected(activity.isRepeat);
        }
    }
}
