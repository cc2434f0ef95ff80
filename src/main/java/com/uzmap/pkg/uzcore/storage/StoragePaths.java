/*
 * Computes file folders as strings, the base folder from internal storage and the download folder
 * from external storage when it is there. No folder is created here, so callers must create them
 * before writing.
 */
package com.uzmap.pkg.uzcore.storage;

import android.content.Context;

import com.uzmap.pkg.uzcore.AppConfig;

import java.io.File;

/**
 * Where the app keeps its files: the base folder in the app's own storage, and a download folder
 * per widget in the app's external storage.
 */
public class StoragePaths {

    /**
     * Made eagerly when the class loads, so get needs no lock.
     */
    private static final StoragePaths instance = new StoragePaths();

    public static StoragePaths get() {
        return instance;
    }

    /**
     * Ends with "/".
     */
    public String getBasePath() {
        return AppConfig.getInstance().getContext().getFilesDir().getAbsolutePath() + "/";
    }

    public String getDownloadPath(String widgetId) {
        Context context = AppConfig.getInstance().getContext();
        // getExternalFilesDir returns null when shared storage is not available, and the download
        // folder then falls back to internal storage.
        File external = context.getExternalFilesDir(null);
        String root = external != null ? external.getAbsolutePath() + "/" : getBasePath();
        // e.g. widget "W1" gives "<external files>/W1/download/", or "<files>/W1/download/" after
        // the fallback.
        return root + widgetId + "/download/";
    }
}
