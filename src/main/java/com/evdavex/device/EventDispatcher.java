/*
 * Passes view events from ListenerRegistrar on to registered EventListeners. The first addListener
 * registers one adapter with ListenerRegistrar, and removing the last listener unregisters it. The
 * adapter turns each view event into a ListenerEvent, and dispatch delivers it to every listener
 * while holding the list's lock.
 */
package com.evdavex.device;

import android.content.Context;
import android.view.View;

import com.evdavex.common.system.ListenerRegistrar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 视图事件监听分发
 *
 */
public class EventDispatcher {
    private static EventDispatcher instance;
    private List<EventListener> listeners;
    /**
     * Held weakly so the singleton does not keep the context alive; context.get() returns null
     * once the context has been collected.
     */
    private WeakReference<Context> context;
    private boolean active;
    private ViewEventAdapter adapter;
    private EventDispatcher(Context context) {
        this.context = new WeakReference<Context>(context);
        listeners = new ArrayList<EventListener>();
    }

    /**
     * The first caller's context is the one kept; contexts passed later are ignored.
     */
    public static EventDispatcher getInstance(Context context) {
        if (instance == null) {
            instance = new EventDispatcher(context);
        }
        return instance;
    }

    public boolean isActive() {
        return active;
    }

    protected void setActive(boolean active) {
        this.active = active;
    }

    public void addListener(EventListener l) {
        if (l == null) {
            return;
        }

        synchronized (listeners) {
            if (!listeners.contains(l)) {
                listeners.add(l);
            }

            if (!isActive()) {
                start();
            }
        }
    }

    public void removeListener(EventListener l) {
        synchronized (listeners) {
            listeners.remove(l);
            if (listeners.isEmpty()) {
                stop();
            }
        }
    }

    private void start() {
        if (adapter == null) {
            // The adapter is created once and reused, so stop unregisters the same object that
            // start registered.
            adapter = new ViewEventAdapter();
        }
        ListenerRegistrar.register(context.get(), adapter);

        setActive(true);
    }

    private void stop() {
        ListenerRegistrar.unregister(context.get(), adapter);
        setActive(false);
    }

    private void dispatch(ListenerEvent event) {
        synchronized (listeners) {
            for (EventListener l : listeners) {
                l.onEvent(event);
            }
        }
    }

    private class ViewEventAdapter implements ListenerRegistrar.ViewListener {
        /**
         * One ListenerEvent is reused for every event, so a listener that keeps it will see its
         * fields overwritten by the next event.
         */
        private ListenerEvent event = new ListenerEvent();
        @Override
        public void onViewEvent(View v, int event) {
            // Any event value above 1 is marked multiple; e.g. 2 gives multiple true and 1 gives
            // false.
            boolean multiple = event > 1;
            this.event.value = event;
            this.event.multiple = multiple;

            dispatch(this.event);
        }
    }
}
