/*
 * Runs an engine page in a native component. loadPage discards any previous runtime, builds a
 * module context and a runtime for the URL, shows the runtime's root view, wires the api bridge,
 * reports the page finished, and only then executes the page script read from assets or from a
 * file. Reloads and content loads go back through loadPage, and destroy releases the runtime
 * before the component itself.
 */
package com.uzmap.pkg.engine;

import android.content.Context;

import com.dorrobex.core.event.ConsoleEvent;
import com.dorrobex.engine.ApiHandler;
import com.dorrobex.engine.Attrs;
import com.dorrobex.engine.EngineRuntime;
import com.dorrobex.engine.ModuleContext;
import com.eclipsesource.v8.JavaCallback;
import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.uzmap.pkg.bridge.ApiBridge;
import com.uzmap.pkg.intent.HeaderMap;
import com.uzmap.pkg.uzcore.PathUtils;
import com.uzmap.pkg.uzcore.component.NativeComponent;
import com.uzmap.pkg.uzcore.script.ApiScriptGenerator;
import com.uzmap.pkg.uzcore.ui.PageConfig;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The host of an engine page: instead of loading the page into the web view, it runs the page's
 * script in an engine runtime, whose root view it shows. The script has the page's `api` (the boot
 * script over this host's ApiModule) besides the engine's own calls. The host's page lifecycle
 * reaches the page's components (1 on resume, 2 on pause), and scripts sent to the page (such as
 * api callbacks) run in its runtime.
 */
public class EngineWebViewHost extends NativeComponent {

    private ModuleContext moduleContext;
    private EngineRuntime runtime;

    public EngineWebViewHost(int type, Context context, PageConfig config) {
        super(type, context, config);
    }

    @Override
    public void loadPage(String url, HeaderMap headers) {
        setUrl(url);
        onPageStarted(url, null, false);
        // Each load starts from a fresh runtime: the old root view is removed and its runtime
        // released before a new one is made.
        releaseRuntime();
        moduleContext = new ModuleContext(getContext(), url);
        runtime = new EngineRuntime(moduleContext);
        addChildView(runtime.getRootView(), true);
        // The bridge is installed before onPageFinished, because the api script that runs at that
        // point calls it.
        addApiBridge(runtime, getApiModule());
        // the page is ready once its runtime is: the api script runs then, before the page's own
        onPageFinished(url);
        try {
            // Only read failures are caught; the message goes to this page's console and no page
            // script runs.
            runtime.execute(readScript(url), url);
        } catch (IOException e) {
            moduleContext.getConsole().log(ConsoleEvent.error("Cannot read " + url + ": " + e.getMessage()));
        }
    }

    @Override
    protected String apiScript() {
        return ApiScriptGenerator.getInstance().getBootScript();
    }

    /**
     * The bridge object that the api script calls (A, G, require, E, ES) on the global `global`
     * (also `window`, as on a web page, where the api callbacks look), over the page's ApiBridge;
     * the engine's own api calls (a navigator's) go the same way.
     */
    private static void addApiBridge(final EngineRuntime runtime, final ApiBridge api) {
        V8 v8 = runtime.getV8();
        // global and window both name the V8 global object itself, so scripts that use either name
        // reach the same globals.
        v8.add("global", v8);
        v8.add("window", v8);
        V8Object bridge = new V8Object(v8);
        bridge.registerJavaMethod(new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array args) {
                return api.getAttribute(args.getInteger(0));
            }
        }, "A");
        bridge.registerJavaMethod(new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array args) {
                // The runtime turns an object argument into JSON text, since ApiBridge takes
                // strings.
                return api.invokeMethod(args.getInteger(0), runtime.toJson(args.get(1)));
            }
        }, "G");
        bridge.registerJavaMethod(new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array args) {
                return api.requireModule(args.getString(0));
            }
        }, "require");
        bridge.registerJavaMethod(new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array args) {
                return api.execPlugin(args.getString(0), args.getString(1), runtime.toJson(args.get(2)));
            }
        }, "E");
        bridge.registerJavaMethod(new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array args) {
                return api.execPluginSync(args.getString(0), args.getString(1));
            }
        }, "ES");
        v8.add(ApiScriptGenerator.getGlobalVarName(), bridge);
        // Native engine calls skip the script bridge: their Attrs become a JSONObject and reach
        // invokeMethod as text, with the call's code as the method id.
        runtime.setApiHandler(new ApiHandler() {
            @Override
            public Object call(int code, Attrs args) {
                return api.invokeMethod(code, new JSONObject(args).toString());
            }
        });
    }

    @Override
    public void loadUrl(String url, boolean isContent) {
        // With isContent set, the page's current URL is loaded again; otherwise the given URL
        // starts a new engine page.
        loadPage(isContent ? getPageUrl() : url, null);
    }

    @Override
    public void reload() {
        loadPage(getPageUrl(), null);
    }

    @Override
    public void execScript(String frameName, String script) {
        // The frame name plays no part here; a script sent before the first load or after destroy,
        // when no runtime exists, does nothing.
        if (runtime != null) {
            runtime.execute(script, null);
        }
    }

    @Override
    public void resume() {
        super.resume();
        // The lifecycle codes reach the components only after a first load has made a module
        // context.
        if (moduleContext != null) {
            moduleContext.dispatchResult(1, null);
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (moduleContext != null) {
            moduleContext.dispatchResult(2, null);
        }
    }

    @Override
    public void setOverScroll(boolean enabled) {
        super.setOverScroll(enabled);
        if (moduleContext != null) {
            moduleContext.setOverScrollMode(enabled ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
        }
    }

    @Override
    public void destroy() {
        // The runtime goes first, while its root view can still be removed from this component.
        releaseRuntime();
        super.destroy();
    }

    private void releaseRuntime() {
        if (runtime != null) {
            removeView(runtime.getRootView());
            runtime.release();
            // Clearing the field makes execScript skip scripts until the next load.
            runtime = null;
        }
    }

    private String readScript(String url) throws IOException {
        // Asset URLs open the asset at the path after the asset prefix; any other URL is turned
        // into a file path.
        InputStream in = PathUtils.isAssetPath(url)
                ? getContext().getAssets().open(url.substring(PathUtils.ASSET_PREFIX.length()))
                : new FileInputStream(PathUtils.toFilePath(url));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // The whole script is buffered and decoded as UTF-8 once, so a multi-byte character
            // split between two 4096-byte reads stays intact.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // The stream is closed even when reading or decoding throws.
            in.close();
        }
    }
}
