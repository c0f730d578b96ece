package unnamed;

import java.io.File;

/**
 * A sound copied out for the mix, with its volume (0 to 1).
 */
public class MergeTrack {
    public final File file;
    public final float volume;

    public MergeTrack(File file, float volume) {
        this.file = file;
        this.volume = volume;
    }
}
