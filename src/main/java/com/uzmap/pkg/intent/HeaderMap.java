/*
 * Stores HTTP headers in a synchronized Hashtable with String keys and values. Every put and
 * putAll also records the key in lower case in a side list. put and remove are routed through
 * putHeader and removeHeader, so generic Map callers take the same path. getUserAgent finds the
 * user-agent header whatever case its key was stored in.
 */
package com.uzmap.pkg.intent;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public final class HeaderMap extends Hashtable {

	private static final long serialVersionUID = 3510030188401815756L;

	private LinkedList<String> lowerCaseKeys = new LinkedList<String>();

	public HeaderMap() {

	}

	public synchronized String putHeader(String key, String value) {
		// Each call appends, so a key that is put twice is listed twice.
		lowerCaseKeys.add(key.toLowerCase());
		return (String) super.put(key, value);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public synchronized void putAll(Map map) {
		// Every key is cast to String before anything is stored, so a map with a non-String key
		// throws ClassCastException and stores nothing.
		Iterator iterator = map.keySet().iterator();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			lowerCaseKeys.add(key.toLowerCase());
		}
		super.putAll(map);
	}

	@Override
	public Object put(Object key, Object value) {
		// Non-String keys or values throw ClassCastException here.
		return putHeader((String) key, (String) value);
	}

	public synchronized String removeHeader(Object key) {
		lowerCaseKeys.remove(key);
		return (String) super.remove(key);
	}

	@Override
	public Object remove(Object key) {
		return removeHeader(key);
	}

	public String getUserAgent() {
		// The match ignores case. Hashtable iteration order is not insertion order, so if several
		// case variants are stored, any one of them may be returned.
		Iterator iter = entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String key = (String) entry.getKey();
			if (key != null) {
				if ("user-agent".equalsIgnoreCase(key)) {
					return (String) entry.getValue();
				}
			}
		}
		return null;
	}

}
