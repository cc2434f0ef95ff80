/*
 * load first resolves the request's URL through PathUtils. For a cacheable request it returns a
 * bitmap already in the cache; otherwise it reads the bytes by scheme, and for a cacheable request
 * it also decodes them and caches the result. Every result is an ImageResult holding either a
 * bitmap or raw bytes. The one shared instance owns the LRU cache that all calls use.
 */
package com.evdavex.core.image;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.evdavex.common.util.FileUtil;
import com.uzmap.pkg.uzcore.AppConfig;
import com.uzmap.pkg.uzcore.PathUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads images on the calling thread: from http(s), from the app's assets
 * (file:///android_asset/...), from a file, or a widget file by its relative path. Cacheable
 * requests keep the decoded bitmap in a memory cache by URL.
 */
public class ImageLoader {

    private static final ImageLoader instance = new ImageLoader();

    /**
     * sizeOf counts each bitmap's bytes against a default cap of 4 * 1024 * 1024 = 4194304 bytes;
     * a 512 x 512 ARGB_8888 bitmap takes 1 MiB, so four of them fit.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static ImageLoader get() {
        return instance;
    }

    /**
     * The memory cache's size in bytes.
     */
    public void setCacheSize(long size) {
        // Sizes above Integer.MAX_VALUE are clamped. LruCache rejects a size of 0 or less with
        // IllegalArgumentException, and shrinking the cache evicts the least recently used bitmaps
        // at once.
        cache.resize((int) Math.min(size, Integer.MAX_VALUE));
    }

    /**
     * The image of the request, as a bitmap when it is cached, else as its bytes; null when it
     * cannot be read.
     */
    public static ImageResult load(ImageRequest req) {
        String url = PathUtils.resolve(req.url);
        if (url == null) {
            return null;
        }
        // Keys are resolved URLs, so two spellings that resolve to the same URL share one entry.
        Bitmap bitmap = req.cacheable ? instance.cache.get(url) : null;
        if (bitmap != null) {
            return new ImageResult(bitmap, null);
        }
        byte[] data = read(url);
        if (data == null) {
            return null;
        }
        // A request that is not cacheable gets raw bytes back and has to decode them itself.
        if (req.cacheable) {
            bitmap = BitmapUtils.decode(data);
            if (bitmap != null) {
                instance.cache.put(url, bitmap);
                return new ImageResult(bitmap, null);
            }
        }
        // Bytes that cannot be decoded also end here as raw data, even for a cacheable request.
        return new ImageResult(null, data);
    }

    private static byte[] read(String url) {
        // Anything that is neither an asset nor an http(s) URL is read as a file path.
        if (!PathUtils.isAssetPath(url) && !PathUtils.isHttpUrl(url)) {
            return FileUtil.readBytes(url);
        }
        InputStream in = null;
        // Asset URLs lose their prefix because AssetManager.open takes paths relative to the
        // assets root; every other URL is opened as a network stream.
        try {
            in = PathUtils.isAssetPath(url)
                    ? AppConfig.get().getContext().getAssets().open(url.substring(PathUtils.ASSET_PREFIX.length()))
                    : new URL(url).openStream();
            return FileUtil.readBytes(in);
        } catch (IOException e) {
            return null;
        } finally {
            FileUtil.closeQuietly(in);
        }
    }
}
