package com.uzmap.pkg.uzcore.web;

import com.uzmap.pkg.uzcore.cache.FileCache;
import com.uzmap.pkg.uzcore.cache.ResourceCache;

public class ContentLoader {

    // 优先从缓存读取，未命中时再加载
    public static byte[] loadBytes(String path, boolean isFS, boolean cache) {
        // isFS selects FileCache, otherwise ResourceCache. cache=false skips the lookup
        // and always calls load. The result is null when both the lookup and the load give
        // nothing.
        byte[] bytes;
        if (isFS) {
            bytes = null;
            if (cache) {
                bytes = FileCache.getInstance().readBytes(path);
            }
            if (bytes == null) {
                bytes = FileCache.getInstance().getOrLoad(path);
            }
        } else {
            bytes = null;
            if (cache) {
                bytes = ResourceCache.getInstance().readBytes(path);
            }
            if (bytes == null) {
                bytes = ResourceCache.getInstance().loadAndCache(path);
            }
        }
        return bytes;
    }
}
