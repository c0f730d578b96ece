/*
 * Handles a time chosen in the sleep-timer picker. The hours and minutes are saved first as the
 * picker's next default. Then, if the total is positive, it is stored on the activity, passed to
 * the bound service, and shown as the countdown.
 */
package unnamed;

import android.content.Context;

import com.ralrelio.relaxingmusicsleepsounds.ImagesActivity;
import com.ralrelio.relaxingmusicsleepsounds.MusicService;
import com.ralrelio.relaxingmusicsleepsounds.MyTimePickerDialog;

/**
 * A time set in the picker: it is kept for next time and becomes the service's sleep timer.
 */
public class TimerCallback implements MyTimePickerDialog.OnTimeSetListener {
    private final ImagesActivity activity;

    public TimerCallback(ImagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeSet(int hour, int minute) {
        activity.getApplicationContext().getSharedPreferences("RMpreferences", Context.MODE_PRIVATE).edit()
                .putInt("timerHours", hour).putInt("timerMins", minute).apply();
        // For example, 1 h 30 min gives 3600 + 1800 = 5400 seconds.
        int seconds = hour * 3600 + minute * 60;
        // A zero time is still saved above, but it sets no timer and changes no view.
        if (seconds <= 0) {
            return;
        }
        activity.timerState = seconds;
        // When the activity is not bound, only its own timer state and views change.
        if (activity.isBound) {
            activity.musicService.setSleepTimer(seconds);
        }
        activity.updateTimerViews();
        activity.timerText.setText(MusicService.formatHoursMinutesSeconds(seconds));
    }
}
