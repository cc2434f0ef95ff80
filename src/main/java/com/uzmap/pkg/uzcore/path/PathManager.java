/*
 * Lazily created singleton that maps each kind of widget data to a folder below the app's private
 * files folder. Every getter goes through dir, which builds the path, creates any missing folders
 * on each call and returns it with a trailing separator, so callers can append file names
 * directly.
 */
package com.uzmap.pkg.uzcore.path;

import com.uzmap.pkg.uzcore.AppConfig;

import java.io.File;

/**
 * Where the engine keeps each widget's files, below the app's private files folder.
 */
public class PathManager {

    private static PathManager instance;

    /**
     * Synchronized so that threads racing on the first call still share one instance.
     */
    public static synchronized PathManager get() {
        if (instance == null) {
            instance = new PathManager();
        }
        return instance;
    }

    /**
     * e.g. dir("app", "A1", "cache") gives "<files>/app/A1/cache/"; the result of mkdirs is not
     * checked, so a folder that already exists is fine.
     */
    private String dir(String... parts) {
        File dir = AppConfig.get().getContext().getFilesDir();
        for (String part : parts) {
            dir = new File(dir, part);
        }
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    public String getApploaderPath() {
        return dir("apploader");
    }

    /**
     * The folder of the widget's own files (a smart update's copy of it is "widget" below it).
     * Page URLs mark the widget's folder with "widget/", so no folder above it has that name.
     */
    public String getRootPath(String appId) {
        return dir("app", appId);
    }

    public String getCachePath(String appId) {
        return dir("app", appId, "cache");
    }

    public String getMediaPath(String appId) {
        return dir("app", appId, "media");
    }

    public String getDownloadPath(String appId) {
        return dir("app", appId, "download");
    }

    public String getPicturePath(String appId) {
        return dir("app", appId, "picture");
    }
}
