/*
 * Stand-in for the web framework's cache initializer (com.lynxit.xweb), which no registry serves. It
 * hands out the application's one cache manager.
 */
package com.lynxit.xweb.cachemgr;

public class CacheManagerInitializer {
	private static final CacheManager MANAGER = new CacheManager();

	public static CacheManager getCacheManager() {
		return MANAGER;
	}
}
