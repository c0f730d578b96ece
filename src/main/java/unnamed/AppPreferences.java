package unnamed;

/**
 * What the main screen reads from its preferences: whether ads were removed, and how often the
 * app has started.
 */
public class AppPreferences {
    public boolean adsRemoved;
    public int launchCount;
}
