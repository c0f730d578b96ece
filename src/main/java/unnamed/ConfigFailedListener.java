package unnamed;

import com.medio.catchexception.CatchException;
import com.ralrelio.relaxingmusicsleepsounds.MainActivity;

/**
 * The remote values could not be fetched: the defaults stay and the banner side is ready.
 */
public class ConfigFailedListener implements FailureListener {
    private final int kind;
    private final MainActivity activity;

    public ConfigFailedListener(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onFailure(Exception e) {
        CatchException.logException(e);
        activity.tryRunReady(false, true);
    }
}
