/*
 * Load options around a URL that cannot change, made through create. ImageLoader.load reads only
 * url and cacheable from it.
 */
package com.evdavex.core.image;

/**
 * What to load: the image's location, the size wanted (0 for any) and how to use the cache.
 */
public class ImageRequest {

    /**
     * The values that cachePolicy takes.
     */
    public static final int CACHE_ELSE_NETWORK = 1;
    public static final int NO_CACHE = 2;
    public static final int CACHE_ONLY = 3;

    public final String url;
    public int width;
    public int height;
    /** False keeps the loaded image out of the cache. */
    public boolean cacheable = true;
    /** True decodes no larger than the screen when no size is given. */
    public boolean thumbnail;
    public int cachePolicy = CACHE_ELSE_NETWORK;

    private ImageRequest(String url) {
        this.url = url;
    }

    public static ImageRequest create(String url) {
        return new ImageRequest(url);
    }
}
