// Stand-in for the remote-config platform: a task's result, handed to its listeners once it is in.
package unnamed;

public class PendingResult {
    public final ListenerQueue listeners = new ListenerQueue();
    private boolean complete;
    private Object result;
    private Exception error;

    synchronized void complete(Object result, Exception error) {
        this.result = result;
        this.error = error;
        this.complete = true;
        flushIfComplete();
    }

    public synchronized void flushIfComplete() {
        if (!complete) return;
        for (ResultListener listener : listeners.drain()) {
            listener.deliver(result, error);
        }
    }
}
