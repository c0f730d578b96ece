/*
 * Seeks the music service only when the user releases the track bar. Moving the bar sends nothing,
 * so dragging does not cause a seek at each step.
 */
package unnamed;

import android.widget.SeekBar;

import com.ralrelio.relaxingmusicsleepsounds.ImagesActivity;

/**
 * The track bar: where it is let go, the main track goes (in seconds).
 */
public class TrackSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private final ImagesActivity activity;

    public TrackSeekBarListener(ImagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Both checks skip the seek while the activity is unbound or has no service. The bar's
        // progress is passed through unchanged.
        if (activity.isBound && activity.musicService != null) {
            activity.musicService.seekTo(seekBar.getProgress());
        }
    }
}
