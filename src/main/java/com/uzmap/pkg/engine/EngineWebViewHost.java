package com.uzmap.pkg.engine;

import android.content.Context;

import com.dorrobex.core.event.ConsoleEvent;
import com.dorrobex.engine.EngineRuntime;
import com.dorrobex.engine.ModuleContext;
import com.uzmap.pkg.intent.HeaderMap;
import com.uzmap.pkg.uzcore.PathUtils;
import com.uzmap.pkg.uzcore.component.NativeComponent;
import com.uzmap.pkg.uzcore.ui.PageConfig;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The host of an engine page: instead of loading the page into the web view, it runs the page's
 * script in an engine runtime, whose root view it shows. The host's page lifecycle reaches the
 * page's components (1 on resume, 2 on pause), and scripts sent to the page run in its runtime.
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
        releaseRuntime();
        moduleContext = new ModuleContext(getContext(), url);
        runtime = new EngineRuntime(moduleContext);
        addChildView(runtime.getRootView(), true);
        try {
            runtime.execute(readScript(url), url);
        } catch (IOException e) {
            moduleContext.getConsole().log(ConsoleEvent.error("Cannot read " + url + ": " + e.getMessage()));
        }
        onPageFinished(url);
    }

    @Override
    public void loadUrl(String url, boolean isContent) {
        loadPage(isContent ? getPageUrl() : url, null);
    }

    @Override
    public void reload() {
        loadPage(getPageUrl(), null);
    }

    @Override
    public void execScript(String frameName, String script) {
        if (runtime != null) {
            runtime.execute(script, null);
        }
    }

    @Override
    public void resume() {
        super.resume();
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
        releaseRuntime();
        super.destroy();
    }

    private void releaseRuntime() {
        if (runtime != null) {
            removeView(runtime.getRootView());
            runtime.release();
            runtime = null;
        }
    }

    private String readScript(String url) throws IOException {
        InputStream in = PathUtils.isAssetPath(url)
                ? getContext().getAssets().open(url.substring(PathUtils.ASSET_PREFIX.length()))
                : new FileInputStream(PathUtils.toFilePath(url));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
