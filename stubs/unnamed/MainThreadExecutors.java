// Stand-in for the remote-config platform: the main-thread executor.
package unnamed;

public class MainThreadExecutors {
    public static final MainThreadExecutor mainThread = new MainThreadExecutor();
}
