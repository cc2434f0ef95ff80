package com.uzmap.pkg.uzcore.engine;

import com.uzmap.pkg.uzcore.AppConfig;
import com.uzmap.pkg.uzcore.path.PathManager;

/**
 * Where the local copy of a remote "contents:" resource is kept.
 */
public class ContentPaths {

    public static String toFilePath(String url) {
        String remote = EngineHelper.normalizeUrl(url);
        return PathManager.get().getCachePath(AppConfig.get().getAppId()) + Integer.toHexString(remote.hashCode());
    }
}
