/*
 * Finds the strip's RecyclerView and its linear layout manager, takes the first visible adapter
 * position and starts that item's preview animator. Nothing happens when there is no layout
 * manager, no visible item (position -1), or no bound holder at that position.
 */
package unnamed;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrelio.relaxingmusicsleepsounds.R;

/**
 * Once the strip has scrolled, the preview animation starts on the first image in view.
 */
public class CarouselRunnable implements Runnable {
    private final ImageCarousel carousel;
    private final int kind;

    public CarouselRunnable(ImageCarousel carousel, int kind) {
        this.carousel = carousel;
        this.kind = kind;
    }

    @Override
    public void run() {
        RecyclerView recyclerView = carousel.activity.findViewById(R.id.rview);
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int first = layoutManager != null ? layoutManager.findFirstVisibleItemPosition() : -1;
        ImageViewHolder holder = first != -1 ? (ImageViewHolder) recyclerView.findViewHolderForAdapterPosition(first) : null;
        if (holder != null) {
            holder.animator.start();
        }
    }
}
