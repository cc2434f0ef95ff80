/*
 * Turns an ImageRequest into a Drawable. load resolves the request's url against the page and
 * answers at once from a shared in-memory cache when it can. Otherwise it decodes on a two-thread
 * pool and stores the bitmap when the request allows. When a size limit applies, decode reads the
 * source twice: first only the bounds, then a power-of-two subsampled image. Every outcome, hit or
 * miss, goes through deliver, which posts to the main looper, so callbacks never run inside load.
 */
package com.dorrobex.core.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.dorrobex.engine.ModuleContext;
import com.evdavex.core.image.ImageRequest;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the images of an engine page off the main thread: from http(s), from the app's assets
 * (file:///android_asset/...), or from a file; a relative location is taken against the page's
 * own. The callback runs on the main thread.
 */
public class ImageLoader {

    public interface Callback {

        void onLoaded(Drawable drawable);

        /**
         * drawable is what to show instead, or null.
         */
        void onFailed(Drawable drawable);
    }

    /**
     * Shared by all loaders, so at most two images decode at once across pages.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    /**
     * Static and keyed by resolved url, so every loader shares it. The 8 MB limit is counted in
     * bitmap bytes via sizeOf: a 1000 x 1000 ARGB_8888 bitmap counts 4,000,000 bytes, so about two
     * such images fit.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private static final String ASSET_PREFIX = "file:///android_asset/";

    private final ModuleContext context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(ModuleContext context) {
        this.context = context;
    }

    public void load(final ImageRequest request, final Callback callback) {
        // Resolving first makes the cache key the absolute url, so pages that reach one image by
        // different relative paths share an entry.
        final String url = context.resolve(request.url);
        // NO_CACHE skips reading the cache as well as writing it.
        Bitmap cached = request.cachePolicy != ImageRequest.NO_CACHE ? CACHE.get(url) : null;
        // CACHE_ONLY never touches the network or disk. A miss delivers null, which becomes
        // onFailed.
        if (cached != null || request.cachePolicy == ImageRequest.CACHE_ONLY) {
            deliver(cached, callback);
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = decode(url, request);
                // Failed decodes are not cached, so a later load tries again. Non-cacheable
                // requests still read the cache above.
                if (bitmap != null && request.cacheable && request.cachePolicy != ImageRequest.NO_CACHE) {
                    CACHE.put(url, bitmap);
                }
                deliver(bitmap, callback);
            }
        });
    }

    private void deliver(final Bitmap bitmap, final Callback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (bitmap != null) {
                    // Wrapping with the app's resources lets the drawable take the screen density.
                    callback.onLoaded(new BitmapDrawable(context.getContext().getResources(), bitmap));
                } else {
                    // No replacement drawable is offered here, so onFailed always gets null.
                    callback.onFailed(null);
                }
            }
        });
    }

    private InputStream open(String url) throws IOException {
        if (url.startsWith(ASSET_PREFIX)) {
            return context.getContext().getAssets().open(url.substring(ASSET_PREFIX.length()));
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            // getInputStream throws an IOException for an error status, which decode turns into a
            // null bitmap.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            return connection.getInputStream();
        }
        return new FileInputStream(url.startsWith("file://") ? url.substring("file://".length()) : url);
    }

    private Bitmap decode(String url, ImageRequest request) {
        int maxWidth = request.width;
        int maxHeight = request.height;
        // A thumbnail with no size given is limited to the screen's pixel size.
        if (request.thumbnail && maxWidth <= 0 && maxHeight <= 0) {
            maxWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            maxHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With no limit at all, the image is decoded at full size in a single pass.
            if (maxWidth > 0 || maxHeight > 0) {
                options.inJustDecodeBounds = true;
                try (InputStream in = open(url)) {
                    // With inJustDecodeBounds set, only outWidth and outHeight are filled and no
                    // pixels are allocated.
                    BitmapFactory.decodeStream(in, null, options);
                }
                int sample = 1;
                // Doubles the sample while halving once more would still stay at or above a limit.
                // For a 4000 px wide image with maxWidth 900, 4000/2 = 2000 and 4000/4 = 1000 are
                // both at least 900, so sample grows to 4. Then 4000/8 = 500 stops the loop,
                // giving a 1000 px decode that still covers 900.
                while ((maxWidth > 0 && options.outWidth / (sample * 2) >= maxWidth)
                        || (maxHeight > 0 && options.outHeight / (sample * 2) >= maxHeight)) {
                    sample *= 2;
                }
                // Fresh options drop inJustDecodeBounds so that the second pass returns pixels.
                options = new BitmapFactory.Options();
                options.inSampleSize = sample;
            }
            // The source is opened again because the bounds pass consumed the first stream.
            try (InputStream in = open(url)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | RuntimeException e) {
            // I/O errors (including a malformed url) and runtime failures both give null, as does
            // a stream decodeStream cannot read. Each reaches the callback as onFailed.
            return null;
        }
    }
}
