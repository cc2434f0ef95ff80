/*
 * Mutable data holder for a single view event.
 */
package com.evdavex.device;

/**
 * One view event: its code and whether it is one of a series.
 */
public class ListenerEvent {

    public int value;

    public boolean multiple;
}
