/*
 * Builds the two halves of a page. createComponent makes the web host, choosing EngineWebViewHost
 * or NativeComponent by the newEngine flag. createHandler wraps a host in a frame view picked by
 * scheme. The host must exist first, since createHandler loads it and then has it lay itself out.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;

import com.uzmap.pkg.engine.EngineWebViewHost;
import com.uzmap.pkg.uzcore.component.NativeComponent;
import com.uzmap.pkg.uzcore.ui.BaseFrameView;
import com.uzmap.pkg.uzcore.ui.PageConfig;

public class ComponentFactory {

    public static WebViewHost createComponent(Context context, PageConfig config, int type,
                                            String url, boolean newEngine) {
        WebViewHost container;
        if (newEngine) {
            container = new EngineWebViewHost(type, context, config);
            // Mode is reset on the shared config only for the engine host, after that host is
            // constructed with it.
            config.setMode(0);
        } else {
            container = new NativeComponent(type, context, config);
        }
        container.setUrl(url);
        return container;
    }

    public static BaseFrameView createHandler(Context context, WebViewHost container, String scheme) {
        BaseFrameView handler;
        // The literal is on the left, so a null scheme safely selects FrameWebView.
        if ("api-swipe".equals(scheme)) {
            handler = new SwipeFrameView(context);
        } else {
            handler = new FrameWebView(context);
        }
        // The frame receives the container before the container applies its layout to that frame.
        handler.loadContent(container, scheme);
        container.applyLayout(handler);
        return handler;
    }

}
