// Stand-in for the remote-config platform: calls a success or a failure listener on an executor,
// unless cancelled first.
package unnamed;

import java.util.concurrent.Executor;

public class ResultListener {
    private final Executor executor;
    private final SuccessListener success;
    private final FailureListener failure;
    private volatile boolean cancelled;

    public ResultListener(Executor executor, SuccessListener success) {
        this.executor = executor;
        this.success = success;
        this.failure = null;
    }

    public ResultListener(Executor executor, FailureListener failure) {
        this.executor = executor;
        this.success = null;
        this.failure = failure;
    }

    public void cancel() {
        cancelled = true;
    }

    void deliver(Object result, Exception error) {
        executor.execute(() -> {
            if (cancelled) return;
            if (error == null && success != null) success.onSuccess(result);
            if (error != null && failure != null) failure.onFailure(error);
        });
    }
}
