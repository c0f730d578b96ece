package unnamed;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrelio.relaxingmusicsleepsounds.ImagesActivity;
import com.ralrelio.relaxingmusicsleepsounds.R;

import java.util.ArrayList;

/**
 * The player screen's endless strip of sound images; picking one plays that sound.
 */
public class ImageCarousel {
    public final ImagesActivity activity;

    public ImageCarousel(ImagesActivity activity, ArrayList items) {
        this.activity = activity;
        RecyclerView recyclerView = activity.findViewById(R.id.rview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new ImageListAdapter(this, items));
    }

    /** The screen and the service move to the sound at this index of the full lists. */
    public void select(int index) {
        activity.position = index;
        activity.isPaused = false;
        activity.findViewById(R.id.pause_toggle_button).setSelected(false);
        activity.updateSoundViews(true);
        activity.updateFavoriteButton();
        activity.scheduleUiRefresh();
        if (activity.isBound) {
            activity.musicService.playAt(index);
        }
        activity.scrollToSelected(1);
    }

    public void release() {
        RecyclerView recyclerView = activity.findViewById(R.id.rview);
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
    }
}
