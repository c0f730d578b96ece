package com.ralrelio.relaxingmusicsleepsounds;

/**
 * Told when the volume of the player at a position was changed from the volume box.
 */
public interface PlayerVolumeListener {
    void onPlayerVolumeChangeListener(int pos);
}
