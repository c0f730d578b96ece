package unnamed;

import android.view.View;

import com.ralrelio.relaxingmusicsleepsounds.ImagesActivity;

/**
 * An additional sound's row: 0 its icon button, 1 its on/off button; both switch the sound.
 */
public class SoundButtonListener implements View.OnClickListener {
    private final ImagesActivity activity;
    private final int slot;
    private final int kind;

    public SoundButtonListener(ImagesActivity activity, int slot, int kind) {
        this.activity = activity;
        this.slot = slot;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // onItemToggled refreshes the row, the on/off button's label included.
        activity.onItemToggled(slot);
    }
}
