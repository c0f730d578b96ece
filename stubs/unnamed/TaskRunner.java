// Stand-in for the remote-config platform: runs a task on an executor, with a pending result.
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public class TaskRunner {
    public static PendingResult call(Callable<?> task, Executor executor) {
        PendingResult result = new PendingResult();
        executor.execute(() -> {
            try {
                result.complete(task.call(), null);
            } catch (Exception e) {
                result.complete(null, e);
            }
        });
        return result;
    }
}
