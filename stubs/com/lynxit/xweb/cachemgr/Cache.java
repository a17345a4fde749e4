/*
 * Stand-in for the web framework's cache region (com.lynxit.xweb), which no registry serves. Each entry
 * carries the absolute time (milliseconds) at which it expires; an expired entry is dropped when read.
 */
package com.lynxit.xweb.cachemgr;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Cache {
	private final Map<Object, Object[]> entries = new ConcurrentHashMap<Object, Object[]>();

	public Object get(Object _key) {
		Object[] entry = entries.get(_key);
		if (entry == null) {
			return null;
		}
		if ((Long) entry[1] <= System.currentTimeMillis()) {
			entries.remove(_key);
			return null;
		}
		return entry[0];
	}

	public void put(Object _key, Object _value, long _expiresAtMillis) {
		entries.put(_key, new Object[] { _value, _expiresAtMillis });
	}
}
