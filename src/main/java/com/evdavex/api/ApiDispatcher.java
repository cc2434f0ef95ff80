/*
 * Routes a page's API calls to one of six handler modules, chosen by the call's apiMethodName
 * value. The constructor builds the handler list once. dispatch runs the handler so it can answer
 * through callbacks, while invokeSync returns the handler's ModuleResult. A name that no handler
 * claims, or a missing name, does nothing in dispatch and yields null from invokeSync.
 */
package com.evdavex.api;

import com.uzmap.pkg.uzcore.ui.PageHost;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;
import com.uzmap.pkg.uzcore.uzmodule.jsapi.ApiModule;

import java.util.ArrayList;
import java.util.List;

public class ApiDispatcher {
    private ApiModule module;
    private List<ModuleBase> handlers;

    public ApiDispatcher(ApiModule module, PageHost ui) {
        this.module = module;
        registerHandlers();
    }

    public final void dispatch(ModuleCall call) {
        String method = call.optString("apiMethodName");

        ModuleBase target = findHandler(method);
        if (target != null) {
            target.invoke(method, call, false);
        }
    }

    public final ModuleResult invokeSync(ModuleCall call) {
        String method = call.optString("apiMethodName");

        ModuleBase target = findHandler(method);
        if (target != null) {
            return target.invoke(method, call, true);
        }

        return null;
    }

    /**
     * List order is the lookup order: when two modules claim the same name, the one added earlier
     * wins.
     */
    private void registerHandlers() {
        handlers = new ArrayList<>();
        handlers.add(new NetworkModule(module));
        handlers.add(new NavigationModule(module));
        handlers.add(new DialogModule(module));
        handlers.add(new SystemInfoModule(module));
        handlers.add(new StorageModule(module));
        handlers.add(new DeviceModule(module));
    }

    private ModuleBase findHandler(String method) {
        // Checking for null here means the handlers' switch statements never receive a null name.
        if (method != null) {
            for (ModuleBase handler : handlers) {
                if (handler.supports(method)) {
                    return handler;
                }
            }
        }
        return null;
    }
}
