// Stand-in for the remote-config platform: puts settings into a client, in the background.
package unnamed;

import java.util.concurrent.Callable;

public class SettingsTask implements Callable<Void> {
    private final RemoteConfigClient client;
    private final ConfigSettings settings;

    public SettingsTask(int kind, RemoteConfigClient client, ConfigSettings settings) {
        this.client = client;
        this.settings = settings;
    }

    @Override
    public Void call() {
        client.setConfigSettings(settings);
        return null;
    }
}
