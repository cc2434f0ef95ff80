package com.uzmap.pkg.uzmodules.uzWx;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * The WeChat module.
 */
public class UzWx {

    /**
     * The page call that waits for a mini program to open the app; WXEntryActivity hands it
     * {"app_params": ...} and keeps it for the next launch.
     */
    public static UZModuleContext miniToApp;
}
