// Stand-in for the remote-config platform: listeners tied to an activity are cancelled when it is
// destroyed.
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;

public class ActivityLifecycleListeners implements Application.ActivityLifecycleCallbacks {
    private final Activity activity;
    private final ArrayList<ResultListener> listeners = new ArrayList<>();

    private ActivityLifecycleListeners(Activity activity) {
        this.activity = activity;
    }

    public static ActivityLifecycleListeners of(Activity activity) {
        ActivityLifecycleListeners scope = new ActivityLifecycleListeners(activity);
        activity.getApplication().registerActivityLifecycleCallbacks(scope);
        return scope;
    }

    public synchronized void add(ResultListener listener) {
        listeners.add(listener);
    }

    @Override
    public synchronized void onActivityDestroyed(Activity destroyed) {
        if (destroyed != activity) return;
        for (ResultListener listener : listeners) listener.cancel();
        listeners.clear();
        activity.getApplication().unregisterActivityLifecycleCallbacks(this);
    }

    @Override public void onActivityCreated(Activity created, Bundle savedInstanceState) {}
    @Override public void onActivityStarted(Activity started) {}
    @Override public void onActivityResumed(Activity resumed) {}
    @Override public void onActivityPaused(Activity paused) {}
    @Override public void onActivityStopped(Activity stopped) {}
    @Override public void onActivitySaveInstanceState(Activity saving, Bundle outState) {}
}
