/*
 * Base class for listeners that receive HTML5 events under a fixed, non-empty name. Subclasses
 * implement onReceive.
 */
package com.uzmap.pkg.openapi;

import com.evdavex.common.util.StringUtil;

/**
 * WebView html5事件监听器的抽象类
 */
public abstract class Html5EventListener {

    private final String eventName;

    public Html5EventListener(String eventName) {
        if (StringUtil.isEmpty(eventName)) {
            throw new IllegalArgumentException("eventName can not be empty");
        }
        this.eventName = eventName;
    }

    public final boolean matching(String event) {
        // Because the constructor rejects empty names, eventName is never null, and a null event
        // simply fails to match.
        return this.eventName.equals(event);
    }

    public final boolean matching(int h5Event) {
        // Always returns false, so numeric event ids never match.
        return false;
    }

    /**
     * 消息接收的回调
     */
    public abstract void onReceive(WebViewProvider webView, Object data);

}
