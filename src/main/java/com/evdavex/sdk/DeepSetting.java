/*
 * Holds a process-wide debug flag and keeps the LogConfig logging switch in step with it through
 * setDebug.
 */
package com.evdavex.sdk;

import com.evdavex.log.LogConfig;

public final class DeepSetting {
    public static boolean DEBUG_ENABLE = false;

    public static void setDebug(boolean debug) {
        DEBUG_ENABLE = debug;
        LogConfig.setEnabled(debug);
    }

    /**
     * 返回是否打开debug
     */
    public static boolean debugEnable() {
        return DEBUG_ENABLE;
    }
}
