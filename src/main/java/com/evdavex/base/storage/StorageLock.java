/*
 * Reads the widget's "protected" flag from AppConfig on each call, giving false when the flag is
 * absent.
 */
package com.evdavex.base.storage;

import com.uzmap.pkg.uzcore.AppConfig;

/**
 * A widget whose settings say "protected" keeps its files where they are packaged: its URLs are
 * not rewritten to another copy.
 */
public class StorageLock {

    public static boolean isLocked() {
        return AppConfig.get().getWidget().optBoolean("protected", false);
    }
}
