// Stand-in for the remote-config platform: told of a task's result.
package unnamed;

public interface SuccessListener {
    void onSuccess(Object result);
}
