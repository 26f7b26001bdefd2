/*
 * Gives each instance its own key region by putting its prefix and an underscore before every key.
 * Each put and get then goes through the OSCache administrator it extends.
 */
package app.dalbeTor;

import com.opensymphony.oscache.base.NeedsRefreshException;
import com.opensymphony.oscache.general.GeneralCacheAdministrator;

public class BaseOsCacheManager extends GeneralCacheAdministrator {
	private String keyPrefix;

	/**
	 * CacheManager
	 * 
	 * @param keyPrefix
	 *            缓存key前缀，区分应用中不同的区域
	 */
	public BaseOsCacheManager(String keyPrefix) {
		this.keyPrefix = keyPrefix;
	}

	public void put(String key, Object obj) {
		putInCache(keyPrefix + "_" + key, obj);
	}

	public Object get(String key) {
		Object obj = null;
		try {
			obj = getFromCache(keyPrefix + "_" + key);
		} catch (NeedsRefreshException e) {
			// A missing or stale entry makes getFromCache throw. The update that call began is
			// cancelled, so the key is not left waiting for a refresh, and null is returned.
			cancelUpdate(keyPrefix + "_" + key);
		}
		return obj;
	}
}
