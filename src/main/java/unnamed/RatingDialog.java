/*
 * Builds its content in code, a five-star bar with whole-star steps above an OK button. The button
 * passes the rounded rating to rate, which can also be called directly.
 */
package unnamed;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.appcompat.app.AppCompatDialog;

import com.ralrelio.relaxingmusicsleepsounds.BaseActivity;
import com.ralrelio.relaxingmusicsleepsounds.MainActivity;
import com.ralrelio.relaxingmusicsleepsounds.R;

/**
 * Asks for stars: up to 3 lead to the feedback e-mail, 4 and 5 to the store page; the callback,
 * if any, runs once the choice is made.
 */
public class RatingDialog extends AppCompatDialog {
    private final BaseActivity activity;
    private Runnable callback;
    public RatingBar ratingBar;

    public RatingDialog(BaseActivity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * A later call replaces the earlier runnable; null means no callback.
     */
    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.MAS_settings_option_rate);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        ratingBar = new RatingBar(getContext());
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        layout.addView(ratingBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Button ok = new Button(getContext());
        ok.setText(android.R.string.ok);
        // Rounding turns the float rating into a whole star count for rate.
        ok.setOnClickListener(v -> rate(Math.round(ratingBar.getRating())));
        layout.addView(ok);
        setContentView(layout);
    }

    public void rate(int stars) {
        // Zero stars, the bar's starting value, keeps the dialog open and does nothing.
        if (stars <= 0) {
            return;
        }
        dismiss();
        if (stars <= 3) {
            // The star count goes along as text such as 3/5.
            MainActivity.sendFeedbackEmail(activity, stars + "/5");
        } else {
            MainActivity.openStoreLink(activity, activity.getPackageName());
        }
        // Runs on either route, after the e-mail or the store page has been opened.
        if (callback != null) {
            callback.run();
        }
    }
}
