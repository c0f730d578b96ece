// Stand-in for the remote-config platform: listeners waiting for a result.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ListenerQueue {
    private final ArrayList<ResultListener> queue = new ArrayList<>();

    public synchronized void add(ResultListener listener) {
        queue.add(listener);
    }

    synchronized List<ResultListener> drain() {
        List<ResultListener> all = new ArrayList<>(queue);
        queue.clear();
        return all;
    }
}
