/*
 * Reports Integer.MAX_VALUE items whenever the list is non-empty, and maps each adapter position
 * back to a real item by modulo, so the images repeat for as long as the strip scrolls. A click
 * passes the item's index in the full sound lists to the carousel, not its strip position.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrelio.relaxingmusicsleepsounds.ItemHolder;
import com.ralrelio.relaxingmusicsleepsounds.R;

import java.util.ArrayList;

/**
 * Repeats the sound images end to end, so the strip scrolls both ways without an end.
 */
public class ImageListAdapter extends RecyclerView.Adapter<ImageViewHolder> {
    public final ImageCarousel carousel;
    public final ArrayList items;

    public ImageListAdapter(ImageCarousel carousel, ArrayList items) {
        this.carousel = carousel;
        this.items = items;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        // Example: with 5 items, position 12 shows item 12 % 5 = 2; getItemCount returns 0 for an
        // empty list, so the modulo never divides by zero.
        final ItemHolder item = (ItemHolder) items.get(position % items.size());
        ((ImageView) holder.itemView).setImageResource(item.itemResId);
        // select() takes the index into the full sound lists, which is why sndPosition is passed
        // rather than the strip position.
        holder.itemView.setOnClickListener(v -> carousel.select(item.sndPosition));
    }

    @Override
    public int getItemCount() {
        return items.isEmpty() ? 0 : Integer.MAX_VALUE;
    }
}
