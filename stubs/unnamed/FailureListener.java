// Stand-in for the remote-config platform: told why a task failed.
package unnamed;

public interface FailureListener {
    void onFailure(Exception e);
}
