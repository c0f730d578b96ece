/*
 * Each click sets the panel to EXPANDED, the counterpart of SlideDownClickListener. The activity
 * and kind are held, but the click reads neither.
 */
package unnamed;

import android.view.View;

import com.ralrelio.relaxingmusicsleepsounds.ImagesActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * Raises the sounds panel.
 */
public class SlideUpClickListener implements View.OnClickListener {
    private final ImagesActivity activity;
    private final SlidingUpPanelLayout panel;
    private final int kind;

    public SlideUpClickListener(ImagesActivity activity, SlidingUpPanelLayout panel, int kind) {
        this.activity = activity;
        this.panel = panel;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }
}
