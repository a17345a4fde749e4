/*
 * Stand-in for the web framework's cache manager (com.lynxit.xweb), which no registry serves: named
 * cache regions.
 */
package com.lynxit.xweb.cachemgr;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheManager {
	private final Map<String, Cache> regions = new ConcurrentHashMap<String, Cache>();

	/** Null when no region has the name. */
	public Cache getCache(String _region) {
		return regions.get(_region);
	}

	public Cache addCache(String _region) {
		Cache cache = new Cache();
		regions.put(_region, cache);
		return cache;
	}
}
