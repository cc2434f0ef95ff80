/*
 * Static entry point for storage in the app: content URIs for files, the storage lock state and
 * the per-app directory paths. Each method forwards to DataProvider, StorageLock or the
 * PathManager singleton and adds no logic of its own. Path lookups take an appId and return
 * whatever PathManager resolves for it.
 */
package com.uzmap.pkg.openapi;

import android.content.Context;
import android.net.Uri;

import com.evdavex.base.storage.StorageLock;
import com.uzmap.pkg.uzapp.DataProvider;
import com.uzmap.pkg.uzcore.path.PathManager;

import java.io.File;

/**
 * 文件系统
 */
public final class FileSystem {

    /**
     * The URI is built by the app's DataProvider, so it can be shared with other apps through that
     * provider.
     */
    public static Uri getUriForFile(Context ctx, File file) {
        return DataProvider.getUriForFile(ctx, file);
    }

    /**
     * The method is synchronized on the FileSystem class, so concurrent callers read the lock
     * state one at a time.
     */
    public static synchronized boolean isLocked() {
        return StorageLock.isLocked();
    }

    /**
     * 获取Apploader的内置路径
     */
    public static final String getApploaderPath() {
        return PathManager.get().getApploaderPath();
    }

    /**
     * 获取指定appId的Widget内置路径
     */
    public static final String getRootPath(String appId) {
        return PathManager.get().getRootPath(appId);
    }

    /**
     * 获取指定appId的Widget cache路径
     */
    public static final String getCachePath(String appId) {
        return PathManager.get().getCachePath(appId);
    }

    /**
     * 获取指定appId的Widget 媒体(视频、音频)路径
     */
    public static final String getMediaPath(String appId) {
        return PathManager.get().getMediaPath(appId);
    }

    /**
     * 获取指定appId的Widget 下载路径
     */
    public static final String getDownloadPath(String appId) {
        return PathManager.get().getDownloadPath(appId);
    }

    /**
     * 获取指定appId的Widget 图片路径
     */
    public static final String getPicturePath(String appId) {
        return PathManager.get().getPicturePath(appId);
    }

}
