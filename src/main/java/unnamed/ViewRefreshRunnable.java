/*
 * Sets the activity's content view to the title at the activity's current position. The position
 * is read when the runnable runs, not when it is built.
 */
package unnamed;

import com.ralrelio.relaxingmusicsleepsounds.ImagesActivity;

/**
 * Shows the current sound's title.
 */
public class ViewRefreshRunnable implements Runnable {
    private final int kind;
    private final ImagesActivity activity;

    public ViewRefreshRunnable(int kind, ImagesActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.contentView.setText((String) activity.soundTitles.get(activity.position));
    }
}
