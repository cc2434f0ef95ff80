/*
 * Holds the arguments for one window creation until an OptResult completes. A true result hands
 * them to windowStack.performCreate; any other result only logs an error, so nothing is created.
 */
package com.uzmap.pkg.uzcore;

import com.evdavex.log.LogConfig;
import com.evdavex.sdk.OptResult;
import com.uzmap.pkg.uzcore.ui.PageController;
import com.uzmap.pkg.uzcore.uzmodule.param.WindowParam;

/**
 * 应加载窗口的 请求 回调
 */
class WinCreateReceiver implements OptResult.ResultReceiver {

    private final WindowStack windowStack;
    private final PageController controller;
    private final WebViewHost webView;
    private final WindowParam options;

    WinCreateReceiver(WindowStack windowStack, PageController controller, WebViewHost webView, WindowParam options) {
        this.windowStack = windowStack;
        this.controller = controller;
        this.webView = webView;
        this.options = options;
    }

    @Override
    public void onComplete(OptResult result) {
        if (result.getResult()) {
            windowStack.performCreate(controller, webView, options);
        } else {
            LogConfig.error("WinCreateReceiver be ignore.");
        }
    }

    /**
     * The receiver is bound to the returned OptResult, so completing that result is what starts
     * the creation.
     */
    static OptResult create(WindowStack windowStack, PageController controller, WebViewHost webView, WindowParam options) {
        WinCreateReceiver receiver = new WinCreateReceiver(windowStack, controller, webView, options);
        return new OptResult(receiver);
    }

}
