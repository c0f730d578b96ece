/*
 * Forwards each position from the volume box to ImagesActivity.applyVolume.
 */
package unnamed;

import com.ralrelio.relaxingmusicsleepsounds.ImagesActivity;
import com.ralrelio.relaxingmusicsleepsounds.PlayerVolumeListener;

/**
 * A volume changed in the volume box reaches the service.
 */
public class PlayerListener implements PlayerVolumeListener {
    private final int kind;
    private final ImagesActivity activity;

    public PlayerListener(int kind, ImagesActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * pos is passed on without scaling, exactly as the volume box reports it.
     */
    @Override
    public void onPlayerVolumeChangeListener(int pos) {
        activity.applyVolume(pos);
    }
}
