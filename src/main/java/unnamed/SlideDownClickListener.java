/*
 * Each click sets the panel to COLLAPSED, whatever state it is in and whatever kind holds.
 */
package unnamed;

import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * Lowers the sounds panel.
 */
public class SlideDownClickListener implements View.OnClickListener {
    private final SlidingUpPanelLayout panel;
    private final int kind;

    public SlideDownClickListener(SlidingUpPanelLayout panel, int kind) {
        this.panel = panel;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        panel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }
}
