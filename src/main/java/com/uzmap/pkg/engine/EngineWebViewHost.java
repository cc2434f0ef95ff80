package com.uzmap.pkg.engine;

import android.content.Context;

import com.uzmap.pkg.uzcore.component.NativeComponent;
import com.uzmap.pkg.uzcore.ui.PageConfig;

/**
 * The host of pages that the native engine draws (issue 10 gives it the engine). Until then it
 * shows such a page as a web page.
 */
public class EngineWebViewHost extends NativeComponent {

    public EngineWebViewHost(int type, Context context, PageConfig config) {
        super(type, context, config);
    }
}
