/*
 * The title comes from the adap_SoundIds array at the current index, and the art from a drawable
 * named after that index's resource name. The builder is changed only inside the posted task,
 * which then sets metadataDirty and calls updatePlaybackState.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.media.MediaMetadataCompat;

import com.ralrelio.relaxingmusicsleepsounds.MusicService;

/**
 * Reads the current sound's title and image off the main thread, then puts them into the
 * service's metadata on the main thread and marks it for the next playback-state update.
 */
public class MetadataUpdateTask implements Runnable {
    private final int kind;
    private final MusicService service;
    private final Handler mainHandler;

    public MetadataUpdateTask(int kind, MusicService service, Handler mainHandler) {
        this.kind = kind;
        this.service = service;
        this.mainHandler = mainHandler;
    }

    @Override
    public void run() {
        // Read once, so the title and the image both come from the same sound even if currentIndex
        // changes meanwhile.
        final int index = service.currentIndex;
        if (index < 0 || index >= service.resourceNames.size()) {
            return;
        }
        String[] titles = service.getResources().getStringArray(com.ralrelio.relaxingmusicsleepsounds.R.array.adap_SoundIds);
        // A shorter title array gives an empty title instead of an exception.
        final String title = index < titles.length ? titles[index] : "";
        int imageId = ResourceHelper.getIdentifier(service.resourceNames.get(index), "drawable", service.getPackageName());
        // Id 0 means there is no drawable of that name; the art is then null and is put as null.
        final Bitmap art = imageId != 0 ? BitmapFactory.decodeResource(service.getResources(), imageId) : null;
        mainHandler.post(() -> {
            MediaMetadataCompat.Builder metadata = service.metadataBuilder;
            // The builder may be null by the time this runs, and then nothing changes.
            if (metadata == null) {
                return;
            }
            metadata.putString(MediaMetadataCompat.METADATA_KEY_TITLE, title);
            metadata.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, art);
            service.metadataDirty = true;
            service.updatePlaybackState(service.getCurrentPositionSeconds());
        });
    }
}
