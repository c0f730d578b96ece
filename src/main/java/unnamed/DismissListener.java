package unnamed;

import android.content.DialogInterface;

import com.ralrelio.relaxingmusicsleepsounds.BaseActivity;
import com.ralrelio.relaxingmusicsleepsounds.ImagesActivity;
import com.ralrelio.relaxingmusicsleepsounds.MainActivity;

/**
 * A dialog has closed: 0 the timer picker (the timer views follow), 2 the rating dialog, others
 * the screen's current dialog.
 */
public class DismissListener implements DialogInterface.OnDismissListener {
    private final BaseActivity activity;
    private final int kind;

    public DismissListener(BaseActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (kind == 0) {
            ((ImagesActivity) activity).updateTimerViews();
        } else if (kind == 2) {
            ((MainActivity) activity).ratingDialog = null;
        }
        if (activity.dialog == dialog) {
            activity.dialog = null;
        }
    }
}
