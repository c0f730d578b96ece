/*
 * Cancels the dialog it is attached to; cancelling also dismisses it, so any dismiss handling on
 * that dialog still runs.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * A dialog's "not now": closes it.
 */
public class DialogNegativeListener implements DialogInterface.OnClickListener {
    private final int kind;

    public DialogNegativeListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
