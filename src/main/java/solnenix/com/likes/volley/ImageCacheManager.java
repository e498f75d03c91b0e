package solnenix.com.likes.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * One Volley ImageLoader for the app, over one RequestQueue and an in-memory bitmap cache;
 * AppController prepares it at start.
 */
public class ImageCacheManager {

    /**
     * Created when the class loads. getImageLoader returns null until init has run.
     */
    private static final ImageCacheManager instance = new ImageCacheManager();

    private ImageLoader imageLoader;

    public static ImageCacheManager getInstance() {
        return instance;
    }

    /**
     * Each call builds a new queue and cache and drops the old ones, so it is called once, from
     * AppController.onCreate.
     */
    public void init(Context context) {
        RequestQueue queue = Volley.newRequestQueue(context);
        // An eighth of the memory this app may use, counted in kilobytes.
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            // Sizes are in kilobytes, the unit of the limit. With 64 MB max memory the limit is
            // 8192 KB, which holds about 20 bitmaps of 400 KB each.
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // A 320×320 ARGB_8888 bitmap is 409,600 bytes, which counts as 400.
                return bitmap.getByteCount() / 1024;
            }
        };
        imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                // Keyed by URL. A miss returns null, and the loader then fetches the image through
                // the queue.
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
