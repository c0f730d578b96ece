/*
 * Reacts only to settled panel states by swapping which of the two buttons is visible. Slide
 * progress and the other states change nothing.
 */
package unnamed;

import android.view.View;

import com.ralrelio.relaxingmusicsleepsounds.ImagesActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * Shows the up button while the sounds panel is down, and the down button while it is up.
 */
public class SlidePanelListener implements SlidingUpPanelLayout.PanelSlideListener {
    private final ImagesActivity activity;
    private final View upButton;
    private final View downButton;

    public SlidePanelListener(ImagesActivity activity, View upButton, View downButton) {
        this.activity = activity;
        this.upButton = upButton;
        this.downButton = downButton;
    }

    /**
     * Left empty because only the final state matters here.
     */
    @Override
    public void onPanelSlide(View panel, float slideOffset) {
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,
                                    SlidingUpPanelLayout.PanelState newState) {
        // GONE, not INVISIBLE, so the hidden button takes no space.
        if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            upButton.setVisibility(View.GONE);
            downButton.setVisibility(View.VISIBLE);
        } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            upButton.setVisibility(View.VISIBLE);
            downButton.setVisibility(View.GONE);
        }
    }
}
