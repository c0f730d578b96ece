// Stand-in for a remote-config client with no server: every fetch fails as when no server can be
// reached, so the values read are their defaults (false, 0).
package unnamed;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RemoteConfigClient {
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Map<String, String> fetched = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private ConfigSettings settings = new ConfigSettings();

    public synchronized void setConfigSettings(ConfigSettings settings) {
        this.settings = settings;
    }

    /** Makes the last fetched values the ones read. */
    public synchronized boolean activate() {
        boolean changed = !active.equals(fetched);
        active.clear();
        active.putAll(fetched);
        return changed;
    }

    public synchronized boolean getBoolean(String key) {
        return Boolean.parseBoolean(active.get(key));
    }

    public synchronized long getLong(String key) {
        String value = active.get(key);
        return value == null ? 0L : Long.parseLong(value);
    }

    public PendingResult fetchAndActivate() {
        return TaskRunner.call(() -> {
            throw new IOException("No remote-config server can be reached");
        }, executor);
    }
}
