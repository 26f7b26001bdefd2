/*
 * Holds the app's in-memory object caches and its on-disk cache folders. One instance, built when
 * the class loads, owns three BaseOsCacheManager regions: chat groups, contacts and string base
 * data. Each region has a typed getter and setter. Static getters create each folder under
 * ./oscache/ on first use and remember its absolute path. The matching clear methods delete the
 * files inside recursively and keep the folders.
 */
package app.dalbeTor;

import app.utils.StringUtils;
import app.telvivel.bean.ImChatGroup;
import app.telvivel.bean.ImContact;

import java.io.File;
import java.io.IOException;

public class OsCache {

	private BaseOsCacheManager chatGroupCache = new BaseOsCacheManager("chatGroup");
	private BaseOsCacheManager chatContactCache = new BaseOsCacheManager("chatContact");
	private BaseOsCacheManager baseData = new BaseOsCacheManager("baseDate");
	private static OsCache osCache;
	static {
		osCache = new OsCache();
	}

	// 获取OSCache的静态实例
	public static OsCache getOSCacheInstance() {
		// The static block has already built the instance, so this check normally finds it set.
		if (osCache == null) {
			osCache = new OsCache();
		}
		return osCache;
	}

	/**
	 * 设置群缓存
	 * 
	 * @param key
	 * @param value
	 */
	public void setChatGroupCache(String key, ImChatGroup value) {
		chatGroupCache.put(key, value);
	}

	/**
	 * 获取群缓存
	 * 
	 * @param key
	 */
	public ImChatGroup getChatGroupCache(String key) {
		// The cast matches what setChatGroupCache stores; a missing or stale key gives null.
		return (ImChatGroup) chatGroupCache.get(key);
	}

	/**
	 * 设置contact缓存
	 * 
	 * @param key
	 * @param value
	 */
	public void setChatContactCache(String key, ImContact value) {
		chatContactCache.put(key, value);
	}

	/**
	 * 获取contact缓存
	 */
	public ImContact getChatContactCache(String key) {
		return (ImContact) chatContactCache.get(key);
	}

	/**
	 * 设置baseData缓存
	 * 
	 * @param key
	 * @param value
	 */
	public void setbaseDataCache(String key, String value) {
		baseData.put(key, value);
	}

	/**
	 * 获取baseData缓存
	 */
	public String getbaseDataCache(String key) {
		return (String) baseData.get(key);
	}

	/**
	 * Each path is filled by its getter on first use; null or empty means the folder has not been
	 * made yet in this process.
	 */
	private static String chat_image_cache_path;
	private static String chat_voice_cache_path;
	private static String chat_video_cache_path;
	private static String chat_file_cache_path;
	private static String chat_other_cache_path;
	private static String sys_dir_path;

	public static String getChat_image_cache_path() {
		if (StringUtils.isNullOrEmpty(chat_image_cache_path)) {
			// For example, run from /home/app, this gives /home/app/oscache/msg/image.
			chat_image_cache_path = mkdirs("msg/image/");
		}
		return chat_image_cache_path;
	}

	public static void clearChat_image_cache_path() {
		// The getter gives the path even when nothing has asked for it yet in this process.
		clearCacheDirectory(getChat_image_cache_path());
	}

	public static String getChat_voice_cache_path() {
		if (StringUtils.isNullOrEmpty(chat_voice_cache_path)) {
			chat_voice_cache_path = mkdirs("msg/voice/");
		}

		return chat_voice_cache_path;
	}

	public static void clearChat_voice_cache_path() {
		clearCacheDirectory(getChat_voice_cache_path());
	}

	public static String getChat_video_cache_path() {
		if (StringUtils.isNullOrEmpty(chat_video_cache_path)) {
			chat_video_cache_path = mkdirs("msg/video/");
		}
		return chat_video_cache_path;
	}

	public static void clearChat_video_cache_path() {
		clearCacheDirectory(getChat_video_cache_path());
	}

	public static String getChat_file_cache_path() {
		if (StringUtils.isNullOrEmpty(chat_file_cache_path)) {
			chat_file_cache_path = mkdirs("msg/file/");
		}
		return chat_file_cache_path;
	}

	public static void clearChat_file_cache_path() {
		clearCacheDirectory(getChat_file_cache_path());
	}

	public static String getChat_other_cache_path() {
		if (StringUtils.isNullOrEmpty(chat_other_cache_path)) {
			chat_other_cache_path = mkdirs("msg/other/");
		}
		return chat_other_cache_path;
	}

	public static void clearChat_other_cache_path() {
		clearCacheDirectory(getChat_other_cache_path());
	}

	public static String getSys_dir_path() {
		if (StringUtils.isNullOrEmpty(sys_dir_path)) {
			sys_dir_path = mkdirs("sys/");
		}
		return sys_dir_path;
	}

	public static void clearSys_dir_path() {
		clearCacheDirectory(getSys_dir_path());
	}

	/**
	 * 创建缓存目录
	 * 
	 * @param directory
	 * @return 目录的绝对路径
	 */
	public static String mkdirs(String directory) {
		String basepath = null;
		try {
			basepath = "./oscache/" + directory;
			File dir = new File(basepath);
			try {
				// Canonicalising drops the "./" and the trailing slash, so callers must add
				// File.separator before a file name.
				basepath = dir.getCanonicalPath();
				dir = new File(basepath);
				// The path is returned whether or not the folders could be created.
				dir.mkdirs();
				return dir.getAbsolutePath();
			} catch (IOException e) {
				e.printStackTrace();
				// If canonicalising fails, the same folder is built from the user.dir working
				// directory instead.
				basepath = System.getProperty("user.dir") + "/oscache/" + directory;
				File cat = new File(basepath);
				cat.mkdirs();
				return cat.getAbsolutePath();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached only when something other than IOException is thrown, and the path may then
		// still be relative.
		return basepath;
	}

	/**
	 * 清除缓存
	 * 
	 * @param cacheDirectory
	 */
	public static void clearCacheDirectory(String cacheDirectory) {

		try {
			File dir = new File(cacheDirectory);
			if (dir == null || !dir.exists()) {
				return;
			}
			if (dir.isDirectory()) {
				File[] file = dir.listFiles();
				// Each entry is cleared by a recursive call: files are deleted, and sub-folders
				// are emptied but kept.
				for (File f : file) {
					clearCacheDirectory(f.getAbsolutePath());
				}
			} else if (dir.isFile()) {
				dir.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
