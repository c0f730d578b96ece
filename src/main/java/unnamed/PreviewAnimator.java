package unnamed;

import android.view.View;

/**
 * A slow zoom on the selected image, 5000 ms in all; a paused one goes on from where it stopped.
 */
public class PreviewAnimator {
    public final View view;
    public boolean running, paused;
    public float scaleX = 1f, scaleY = 1f;
    public long delay = 5000, startTime;

    public PreviewAnimator(View view) {
        this.view = view;
    }

    public void start() {
        if (!paused) {
            view.setScaleX(1f);
            view.setScaleY(1f);
            delay = 5000;
        } else {
            view.setScaleX(scaleX);
            view.setScaleY(scaleY);
        }
        paused = false;
        running = true;
        startTime = System.currentTimeMillis() - (5000 - delay);
        view.animate().scaleX(1.15f).scaleY(1.15f).setDuration(delay).withEndAction(() -> running = false);
    }
}
