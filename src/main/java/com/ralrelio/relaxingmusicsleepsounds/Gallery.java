/*
 * Builds a scrollable picture list inside the given root view and keeps the set of liked sound
 * positions. The constructor sizes a bitmap cache from the heap limit, adds a header and attaches
 * the inner adapter to the list. add() reads only the drawable's bounds, derives the height that
 * keeps its aspect ratio at the requested width, and hands the row to the adapter. Each row's view
 * shows a cached bitmap or starts a background load into the same cache. Tapping a picture passes
 * its sound position to MainActivity, tapping the heart toggles it in likeList and saves the list.
 * destroy() empties the rows, the cache and the likes.
 */
package com.ralrelio.relaxingmusicsleepsounds;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.collection.LruCache;

import com.medio.myutilities.BitmapLoaderFromResource;
import com.medio.myutilities.ImageHolder;

import java.util.ArrayList;

public class Gallery {

    private Context context;
    private MainActivity activity;
    private View rootView;
    private LruCache<String, Bitmap> bitmapCache;
    private ArrayList<Integer> likeList =  new ArrayList<>();

    public Gallery(Context context, View rootView, ArrayList<Integer> likeList){
        this.context = context;
        // The context passed in must be a MainActivity, or this cast throws.
        this.activity = (MainActivity) context;
        this.rootView = rootView;
        this.likeList.addAll(likeList);

        // The cache budget is in kilobytes: with a 256 MB heap, maxMemory is 262144 KB and
        // cacheSize is 65536 KB.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 4;
        bitmapCache = new LruCache<String, Bitmap>(cacheSize){
            @TargetApi(12)
            public int getBitmapSize(Bitmap bitmap){
                // getByteCount exists only from API 12; on older releases, row bytes times height
                // gives the same total.
                if(Build.VERSION.SDK_INT >= 12)
                    return bitmap.getByteCount();
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Returns kilobytes so that entry sizes use the same unit as cacheSize.
                return getBitmapSize(value)/1024;
            }
        };

        ListView galleryList = (ListView) rootView.findViewById(R.id.gallery_list);
        View listHeader = activity.getLayoutInflater().inflate(R.layout.gallery_list_header, null);
        galleryList.addHeaderView(listHeader);
        galleryList.setCacheColorHint(0);
        galleryList.setAdapter(new GalleryListViewAdapter());
    }

    public void add(int resId, String text, int sndPosition, int width){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeResource(activity.getResources(), resId, options);
        // Example: width 720 and a 1440×960 drawable give a scale of 0.5 and a height of 480.
        float scaleWidth = (float) width / options.outWidth;
        int height = (int)(options.outHeight * scaleWidth);

        ListView galleryList = (ListView) rootView.findViewById(R.id.gallery_list);
        // addHeaderView makes the list wrap the adapter in a HeaderViewListAdapter, so the inner
        // adapter is reached through getWrappedAdapter.
        GalleryListViewAdapter adapter = (GalleryListViewAdapter) ((HeaderViewListAdapter) galleryList.getAdapter()).getWrappedAdapter();
        adapter.add(resId, text, sndPosition, width, height);
    }

    public void destroy() {
        ListView galleryList = (ListView) rootView.findViewById(R.id.gallery_list);
        GalleryListViewAdapter adapter = (GalleryListViewAdapter) ((HeaderViewListAdapter) galleryList.getAdapter()).getWrappedAdapter();
        adapter.clear();
        bitmapCache.evictAll();
        likeList.clear();
    }

    /**
     * Returns the live list, so heart taps made later are visible through it.
     */
    public ArrayList<Integer> getLikeList() {
        return likeList;
    }

    public boolean isShown() {
        ListView galleryList = (ListView) rootView.findViewById(R.id.gallery_list);
        return galleryList.isShown();
    }


    /**
     * ListView positions count the header as position 0, so the first picture is at 1.
     */
    public void setSelected(int position){
        ListView galleryList = (ListView) rootView.findViewById(R.id.gallery_list);
        galleryList.setSelection(position);
    }

    public class GalleryListViewAdapter extends BaseAdapter {

        private ArrayList<ItemHolder> items = new ArrayList<ItemHolder>();

        GalleryListViewAdapter(){
            items.clear();
        }

        public void add(int resId, String text, int sndPosition, int width, int height){
            // The row's itemPosition is its index in items at the time it is added.
            ItemHolder itemHolder = new ItemHolder(resId, items.size(), text, width, height, sndPosition);
            items.add(itemHolder);
        }

        public void clear(){
            this.items.clear();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are looked up by position only, so no item object or id is provided.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Bitmap bitmap = null;

            View v;
            if(convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                v = inflater.inflate(R.layout.gallery_list_item, null);
            } else{
                v = convertView;
            }

            final int sndPosition = items.get(position).sndPosition;
            ImageView imgView = (ImageView) v.findViewById(R.id.gallery_image);
            // Listeners are set again on every bind so that a recycled row acts on its current
            // sound position.
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity)context).startImagesAndHideGallery(sndPosition);
                }
            });
            Button viewHeart = (AppCompatButton) v.findViewById(R.id.like);
            viewHeart.setSelected(likeList.contains(sndPosition));
            viewHeart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(view.isSelected()) {
                        // Removes every copy by index, because remove(int) with a bare int would
                        // treat the sound position as an index.
                        while(likeList.indexOf(Integer.valueOf(sndPosition)) != -1)
                            likeList.remove(likeList.indexOf(Integer.valueOf(sndPosition)));
                    } else {
                        likeList.add(sndPosition);
                    }
                    // Selection is recomputed from the list instead of toggled, so the heart
                    // always matches the saved state.
                    view.setSelected(likeList.contains(Integer.valueOf(sndPosition)));
                    LikeList.saveLikeListInSharedPreferences(context, likeList);
                }
            });

            // The height is fixed before the image arrives, so the row keeps its final size while
            // loading.
            imgView.getLayoutParams().height = items.get(position).imgSizeHeight;

            if (bitmapCache != null) {
                bitmap = bitmapCache.get(String.valueOf(items.get(position).itemResId));
                if (bitmap != null) {
                    imgView.setImageBitmap(bitmap);
                }
            }

            ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.gallery_progress);
            if (bitmap == null) {
                // Attaches the row position and progress bar as the view's tag, then shows the
                // spinner until the load finishes.
                imgView.setTag(new ImageHolder(position, progressBar));
                progressBar.setVisibility(View.VISIBLE);
                BitmapLoaderFromResource.loadBitmap(context,
                        items.get(position).itemResId,
                        imgView,
                        items.get(position).imgSizeWidth,
                        items.get(position).imgSizeHeight,
                        Bitmap.Config.RGB_565,
                        bitmapCache);
            } else {
                // A cache hit needs no load, so the spinner from an earlier use of this row is
                // hidden.
                progressBar.setVisibility(View.INVISIBLE);
            }

            return v;
        }
    }
}
