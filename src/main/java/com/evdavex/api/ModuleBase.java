/*
 * Base for the handler modules: it holds the ApiModule they share and gives them its context and
 * widget info.
 */
package com.evdavex.api;

import android.content.Context;

import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;
import com.uzmap.pkg.uzcore.uzmodule.jsapi.ApiModule;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

abstract class ModuleBase {
    protected final ApiModule module;

    ModuleBase(ApiModule module) {
        this.module = module;
    }

    /**
     * The default claims no name, so a subclass that does not override this never receives calls.
     */
    boolean supports(String method) {
        return false;
    }

    abstract ModuleResult invoke(String method, ModuleCall call, boolean sync);

    Context getContext() {
        return module.context();
    }

    UZWidgetInfo getWidgetInfo() {
        return module.getWidgetInfo();
    }
}
