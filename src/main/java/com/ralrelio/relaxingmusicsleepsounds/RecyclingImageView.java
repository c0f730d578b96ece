/*
 * An ImageView that tells each RecyclingBitmapDrawable it holds, directly or inside a
 * LayerDrawable, whether it is shown. A new drawable is marked displayed and the one it replaces
 * is marked not displayed, and detaching from the window clears the view so its drawable is
 * released.
 */
package com.ralrelio.relaxingmusicsleepsounds;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;



public class RecyclingImageView extends ImageView {

    /**
     * Walks LayerDrawable layers recursively. Drawables of other types are ignored.
     */
    public static void setDrawableDisplayed(Drawable drawable, boolean isDisplayed) {
        if (drawable instanceof RecyclingBitmapDrawable) {
            ((RecyclingBitmapDrawable) drawable).setIsDisplayed(isDisplayed);
        } else if (drawable instanceof LayerDrawable) {
            LayerDrawable ld = (LayerDrawable) drawable;
            int count = ld.getNumberOfLayers();
            for (int idx = 0; idx < count; idx++) {
                setDrawableDisplayed(ld.getDrawable(idx), isDisplayed);
            }
        }
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onDetachedFromWindow() {
        // Clearing here marks the current drawable not displayed before the view leaves the
        // window.
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void setImageDrawable(Drawable newDrawable) {
        Drawable current = getDrawable();
        super.setImageDrawable(newDrawable);
        // The new drawable is marked displayed before the replaced one is marked not displayed.
        setDrawableDisplayed(newDrawable, true);
        setDrawableDisplayed(current, false);
    }
}
