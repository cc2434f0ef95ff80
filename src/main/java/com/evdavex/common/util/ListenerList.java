package com.evdavex.common.util;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list of listeners that can be iterated while listeners are added or removed.
 */
public class ListenerList<T> extends CopyOnWriteArrayList<T> {
}
