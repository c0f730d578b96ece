package unnamed;

import com.ralrelio.relaxingmusicsleepsounds.MusicService;

/**
 * Runs once the playlist has faded out: the service then releases everything and stops.
 */
public class FadeOutCallback implements Runnable {
    private final int kind;
    private final MusicService service;

    public FadeOutCallback(int kind, MusicService service) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public void run() {
        service.releaseResources();
    }
}
