// Stand-in for the maker's image-row tag (not served): which row a loading bitmap belongs to.
package com.medio.myutilities;

import android.widget.ProgressBar;

public class ImageHolder {
    public final int position;
    public final ProgressBar progressBar;

    public ImageHolder(int position, ProgressBar progressBar) {
        this.position = position;
        this.progressBar = progressBar;
    }
}
