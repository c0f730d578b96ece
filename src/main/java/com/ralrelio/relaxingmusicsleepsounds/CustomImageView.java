package com.ralrelio.relaxingmusicsleepsounds;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The main screen's background image, recycling its bitmap like the other images.
 */
public class CustomImageView extends RecyclingImageView {

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
