/*
 * Dismisses the exit dialog and then finishes the main activity; dismissing first keeps the dialog
 * from outliving the window it is attached to.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import com.ralrelio.relaxingmusicsleepsounds.MainActivity;

/**
 * The exit dialog's "yes": the app closes.
 */
public class DialogActionListener implements View.OnClickListener {
    private final MainActivity activity;
    private final Dialog dialog;
    private final int kind;

    public DialogActionListener(MainActivity activity, Dialog dialog, int kind) {
        this.activity = activity;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        activity.finish();
    }
}
