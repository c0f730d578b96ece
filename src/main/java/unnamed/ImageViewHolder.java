package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One image of the strip, with its preview animation.
 */
public class ImageViewHolder extends RecyclerView.ViewHolder {
    public final PreviewAnimator animator;

    public ImageViewHolder(View itemView) {
        super(itemView);
        animator = new PreviewAnimator(itemView);
    }
}
