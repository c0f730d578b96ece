// Stand-in for the maker's bitmap loader (not served): sampled decoding of resources, and loading
// into an ImageView through a cache keyed by the resource id.
package com.medio.myutilities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.collection.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapLoaderFromResource {

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static Bitmap decodeSampledBitmapFromResourceMemOpt(Context context, Resources res, int resId,
                                                               int reqWidth, int reqHeight, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        int sample = 1;
        while (reqWidth > 0 && reqHeight > 0
                && options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = config;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /** Decodes off the main thread; the bitmap is shown only if the view still shows the same row. */
    public static void loadBitmap(Context context, int resId, ImageView imageView, int width, int height,
                                  Bitmap.Config config, LruCache<String, Bitmap> cache) {
        final Object tag = imageView.getTag();
        final Resources res = context.getResources();
        final Handler main = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            Bitmap bitmap = decodeSampledBitmapFromResourceMemOpt(context, res, resId, width, height, config);
            main.post(() -> {
                if (bitmap == null) return;
                if (cache != null) cache.put(String.valueOf(resId), bitmap);
                if (imageView.getTag() != tag) return;
                imageView.setImageBitmap(bitmap);
                if (tag instanceof ImageHolder) ((ImageHolder) tag).progressBar.setVisibility(View.INVISIBLE);
            });
        });
    }
}
