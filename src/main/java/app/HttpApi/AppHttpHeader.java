/*
 * Builds a new map of fixed request headers on each call: the client version, source and flag
 * markers, the local address from Utils.getIpConfig under "imei", and a User-Agent of "Windows" or
 * "Mac" chosen by Utils.isOSWindows.
 */
package app.HttpApi;

import app.utils.Constant;
import app.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class AppHttpHeader {

	/**
	 * 用于获取用户自定义的头部
	 */
	public static Map<String,String> getHeads() {
		// A fresh map on every call, so a caller may add or change entries without affecting later
		// requests.
		Map<String,String > resultMap = new HashMap<String, String>();
		resultMap.put("version", Constant.version);
		resultMap.put("from", "pc");
		resultMap.put("oa_Flag", "1");
		resultMap.put("notEncode", "notEncode");
		resultMap.put("isoa", "isoa");
		resultMap.put("imei", Utils.getIpConfig());
		resultMap.put("User-Agent", Utils.isOSWindows() ? "Windows" : "Mac");
		return resultMap;
	}

}
