package com.dorrobex.engine;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.dorrobex.core.event.ConsoleEvent;
import com.dorrobex.engine.component.widget.base.BindableView;
import com.dorrobex.core.image.ImageLoader;
import com.dorrobex.core.lifecycle.ActivityResultListener;
import com.dorrobex.engine.bridge.EventHub;
import com.dorrobex.engine.dom.EventSource;
import com.dorrobex.engine.util.DensityUtils;
import com.dorrobex.engine.util.Length;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the components of one engine page share: the Android context, the page's elements, the
 * listeners its script set, its console, its image loader and its runtime.
 */
public class ModuleContext {

    private final Context context;
    private final String pageUrl;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final EventHub eventHub = new EventHub();
    private final Console console = new Console();
    private final ImageLoader imageLoader;
    private final Map<String, EventSource> elements = new HashMap<>();
    private final List<ActivityResultListener> resultListeners = new ArrayList<>();
    private static final UnitConverter UNIT_CONVERTER = new UnitConverter();
    private EngineRuntime runtime;
    private int overScrollMode = View.OVER_SCROLL_ALWAYS;

    public ModuleContext(Context context, String pageUrl) {
        this.context = context;
        this.pageUrl = pageUrl;
        this.imageLoader = new ImageLoader(this);
    }

    public Context getContext() {
        return context;
    }

    public EventHub getEventHub() {
        return eventHub;
    }

    public Console getConsole() {
        return console;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public UnitConverter getUnitConverter() {
        return UNIT_CONVERTER;
    }

    public EngineRuntime getRuntime() {
        return runtime;
    }

    void setRuntime(EngineRuntime runtime) {
        this.runtime = runtime;
    }

    public void post(Runnable task) {
        handler.post(task);
    }

    /**
     * A location relative to the page's own.
     */
    public String resolve(String url) {
        Uri uri = Uri.parse(url);
        if (!uri.isRelative() || pageUrl == null) {
            return url;
        }
        return java.net.URI.create(pageUrl).resolve(url).toString();
    }

    public int getOverScrollMode() {
        return overScrollMode;
    }

    public void setOverScrollMode(int mode) {
        overScrollMode = mode;
    }

    public void addElement(EventSource element) {
        elements.put(element.getId(), element);
    }

    public EventSource getElement(String id) {
        return elements.get(id);
    }

    public void removeElement(EventSource element) {
        elements.remove(element.getId());
        eventHub.removeAll(element);
    }

    /**
     * The view of the element with this id, or null.
     */
    public View findView(String id) {
        EventSource element = id != null ? elements.get(id) : null;
        return element != null ? element.getView() : null;
    }

    /**
     * Builds views from the page's template elements.
     */
    public ModuleContext getRenderer() {
        return this;
    }

    /**
     * A new copy of the template element with this id, or null when there is none of this type.
     */
    public <T> T inflate(String id, Class<T> type) {
        View template = findView(id);
        Object copy = template instanceof BindableView ? ((BindableView) template).duplicate() : null;
        return type.isInstance(copy) ? type.cast(copy) : null;
    }

    public void register(ActivityResultListener listener) {
        resultListeners.add(listener);
    }

    public void unregister(ActivityResultListener listener) {
        resultListeners.remove(listener);
    }

    /**
     * Tells the registered listeners: 1 when the page comes to the front, 2 when it leaves it.
     */
    public void dispatchResult(int requestCode, Intent data) {
        for (ActivityResultListener listener : new ArrayList<>(resultListeners)) {
            listener.onResult(requestCode, data);
        }
    }

    /**
     * The page's console: its lines go to the log under the tag "console".
     */
    public static class Console {

        public void log(ConsoleEvent event) {
            if (event.level == ConsoleEvent.ERROR) {
                Log.e("console", event.message);
            } else {
                Log.i("console", event.message);
            }
        }
    }

    /**
     * Turns the page's lengths into pixels.
     */
    public static class UnitConverter {

        /**
         * A length in dp in pixels; a fraction or keyword stays its own value.
         */
        public Number toPixels(Length length) {
            return length.getType() == 1 ? DensityUtils.dpToPx(length.floatValue()) : length.floatValue();
        }
    }
}
