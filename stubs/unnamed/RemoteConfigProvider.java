// Stand-in for the remote-config platform: gives the app's one remote-config client.
package unnamed;

public class RemoteConfigProvider {
    private final RemoteConfigClient client = new RemoteConfigClient();

    public RemoteConfigClient getDefault() {
        return client;
    }
}
