// Stand-in for the remote-config platform: the client's settings.
package unnamed;

public class ConfigSettings {
    public long minimumFetchIntervalSeconds = 43200L;
}
