/*
 * Callback interface through which each view event is delivered.
 */
package com.evdavex.device;

/**
 * Receives the view events that EventDispatcher fans out.
 */
public interface EventListener {

    void onEvent(ListenerEvent event);
}
