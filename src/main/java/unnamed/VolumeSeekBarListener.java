/*
 * Follows one additional-sound slot's volume bar. Each user drag sets that slot's volume at once
 * and applies it if the slot is playing. The value is written to storage only when the bar is
 * released.
 */
package unnamed;

import android.widget.SeekBar;

import com.ralrelio.relaxingmusicsleepsounds.ImagesActivity;

/**
 * An additional sound's volume bar: the service follows while it moves; kept when let go.
 */
public class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private final ImagesActivity activity;
    private final int slot;

    public VolumeSeekBarListener(ImagesActivity activity, int slot) {
        this.activity = activity;
        this.slot = slot;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set by code rather than by touch is ignored, so it neither changes the volume
        // nor applies it.
        if (!fromUser) {
            return;
        }
        activity.soundPlayer.setPlayerVolume(slot, progress);
        if (activity.soundPlayer.isPlayerPlaying(slot)) {
            activity.applyVolume(slot);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Storing once on release gives one write per drag instead of one per step.
        activity.soundPlayer.storeAdditionalPlayerVolume(slot);
    }
}
