/*
 * Holds the HTML5 event listeners, grouped per context, and the push listeners for the app. init
 * must run first, because get returns null until it does. Listeners are kept in html5Listeners
 * under a string key that UZCoreUtil.activityToStr derives from the context. Methods that take no
 * context register under the key derived from null. sendEvent does not read these lists; it passes
 * the event to the context's WebContainer. Push listeners live in a single list, and adding one
 * notifies the platform bridge.
 */
package com.uzmap.pkg.openapi;

import android.content.Context;

import com.evdavex.log.LogConfig;
import com.uzmap.pkg.uzcore.AppConfig;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.UZPlatformBridge;
import com.uzmap.pkg.uzcore.WebContainer;
import com.uzmap.pkg.uzsocket.api.UPnsListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class APIEventCenter {

    private static APIEventCenter instance;

    Context appContext;

    private APIEventCenter(Context context) {
        this.appContext = context;
    }

    /**
     * Maps the string key for a context to the listeners registered for it. Entries are created on
     * first access and removed only by removeAllHtml5EventListener.
     */
    private HashMap<String, List<Html5EventListener>> html5Listeners = new HashMap<String, List<Html5EventListener>>();

    private ArrayList<UPnsListener> pushListeners = new ArrayList<UPnsListener>();

    public static void init(Context context) {
        // Only the first call stores a context; later calls are ignored. The application context
        // is kept, not the caller's.
        if (instance == null) {
            instance = new APIEventCenter(context.getApplicationContext());
        }
    }

    public static APIEventCenter get() {
        return instance;
    }

    public List<Html5EventListener> getEventListeners(Context context) {
        // Creates and stores an empty list if the context has none, so callers always get a live
        // list they can change.
        return eventListeners(context);
    }

    /**
     * 添加通用事件监听器
     */
    public final void addHtml5EventListener(Html5EventListener listener) {
        if (null != listener) {
            // A null context is passed, so the listener is stored under whatever key activityToStr
            // gives for null.
            addH5EventListener(null, listener);
        }
    }

    /**
     * 添加WebView事件监听器
     */
    public final void addHtml5EventListener(Context c, Html5EventListener listener) {
        if (null != listener) {
            addH5EventListener(c, listener);
        }
    }

    /**
     * 移除WebView事件监听器
     */
    public final void removeHtml5EventListener(Context c,
                                               Html5EventListener listener) {
        if (null == listener) {
            return;
        }
        removeH5EventListener(c, listener);
    }

    /**
     * 移除所有WebView事件监听器
     */
    public final void removeAllHtml5EventListener(Context c) {
        // A null listener tells removeH5EventListener to drop the context's whole entry.
        removeH5EventListener(c, null);
    }

    /**
     * 发送事件消息
     */
    public final void sendEvent(Context context, EventEntity event) {
        sendEventToHtml5(context, event);
    }

    @Deprecated
    public final void sendEventToHtml5(Context context, EventEntity event) {
        sendEventToH5(context, event);
    }

    /**
     * Returns the stored list itself, not a copy, so adding to or removing from it changes the
     * registry.
     */
    private List<Html5EventListener> eventListeners(Context c) {
        final String dataKey = toStr(c);
        List<Html5EventListener> listeners = html5Listeners.get(dataKey);
        if (null == listeners) {
            listeners = new ArrayList<Html5EventListener>(5);
            html5Listeners.put(dataKey, listeners);
        }
        return listeners;
    }

    private void addH5EventListener(Context c, Html5EventListener listener) {
        eventListeners(c).add(listener);
    }

    private void removeH5EventListener(Context c, Html5EventListener listener) {
        final String dataKey = toStr(c);

        if (listener == null) {
            html5Listeners.remove(dataKey);
        } else {
            // Looking up the list creates an empty entry when the context had none.
            List<Html5EventListener> list = eventListeners(c);
            list.remove(listener);
        }
    }

    private void sendEventToH5(Context context, EventEntity event) {
        // Without a context there is no WebContainer to target, so the event is logged as an error
        // and dropped.
        if (null == context) {
            LogConfig.error("APIEventCenter sendEventToH5 activity is null！");
            return;
        }
        // A context with no WebContainer drops the event silently.
        WebContainer container = WebContainer.getInstanceOrNull(context);

        if (container != null) {
            container.sendEvent(event.name, event.extra);
        }
    }

    /**
     * Returns the live list, so changes made by the caller affect which listeners are registered.
     */
    public List<UPnsListener> getPushListeners() {
        return pushListeners;
    }

    /**
     * 注册消息推送监听器
     */
    public final void registerPushListener(PushListener listener) {
        addUPnsListener(listener);
    }

    /**
     * 移除消息推送监听器
     */
    public final void unregisterPushListener(PushListener listener) {
        removeUPnsListener(listener);
    }

    /**
     * 添加消息推送监听器
     */
    public final void addUPnsListener(UPnsListener listener) {
        // No null or duplicate check is made. Each call appends and notifies the bridge once.
        pushListeners.add(listener);

        // AppConfig.get() must already be set up here. The bridge is told only when it exists.
        UZPlatformBridge bridge = AppConfig.get().getPlatformBridge();
        if (null != bridge) {
            bridge.onPushListenerAdded();
        }
    }

    /**
     * 移除消息推送监听器
     */
    public final void removeUPnsListener(UPnsListener listener) {
        pushListeners.remove(listener);
    }

    private String toStr(Context c) {
        return UZCoreUtil.activityToStr(c);
    }

}
