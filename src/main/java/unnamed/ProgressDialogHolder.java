package unnamed;

import android.app.Dialog;
import android.view.View;

/**
 * The progress dialog shown while the mix is made.
 */
public class ProgressDialogHolder {
    public final int kind;
    public final boolean cancelable;
    public View progressView;
    public Dialog progressDialog;

    public ProgressDialogHolder(int kind, boolean cancelable) {
        this.kind = kind;
        this.cancelable = cancelable;
    }
}
