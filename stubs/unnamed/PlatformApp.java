// Stand-in for the remote-config platform (its service can't be reached here): holds the one
// remote-config provider.
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class PlatformApp {
    private static final PlatformApp instance = new PlatformApp();
    public final Map<Class<?>, Object> components = new HashMap<>();

    private PlatformApp() {
        components.put(RemoteConfigProvider.class, new RemoteConfigProvider());
    }

    public static PlatformApp getInstance() {
        return instance;
    }

    public void checkNotDeleted() {
    }
}
