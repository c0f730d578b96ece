package unnamed;

import android.os.Binder;

import com.ralrelio.relaxingmusicsleepsounds.MusicService;

/**
 * Hands the bound activity the running service itself.
 */
public class MusicBinder extends Binder {
    public final MusicService service;

    public MusicBinder(MusicService service) {
        this.service = service;
    }
}
