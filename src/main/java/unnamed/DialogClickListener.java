package unnamed;

import android.app.Dialog;
import android.view.View;

/**
 * The exit dialog's "no": the dialog closes and the app stays.
 */
public class DialogClickListener implements View.OnClickListener {
    private final Dialog dialog;
    private final int kind;

    public DialogClickListener(Dialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
