/*
 * Sends HTTP GET and POST requests and returns the response body as a string, or null when the
 * exchange fails with an IOException. The public methods either build a URL-encoded query or form
 * body or serialize the map to JSON, then all go through request. request opens one connection,
 * adds the shared app headers when asked, writes any body and reads the whole reply. The
 * connection and the response charset are instance fields that request sets and that
 * getContentByString and close read, so one instance can handle only one request at a time.
 */
package app.HttpApi;

import app.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * 发起Http请求，返回响应内容；连接失败时返回null
 */
public class NetManager extends NetConstants {

	/**
	 * Set inside request and cleared by close in its finally block, so it is non-null only while a
	 * request is running.
	 */
	private HttpURLConnection connection;

	// 响应内容的编码
	private String charset = ENCODING;

	public NetManager() {
	}

	/**
	 * GET without the app headers; the parameters are escaped with ENCODING and the reply is
	 * decoded with it.
	 */
	public String createGetRequestNoHeader(String url, Map<String, String> params) throws Exception {
		return get(url, params, ENCODING);
	}

	public String createGetRequestNoHeaderGBK(String url, Map<String, String> params) throws Exception {
		return get(url, params, ENCODING_GBK);
	}

	/**
	 * A null map posts "{}". Unlike the GET methods, this one adds the app headers.
	 */
	public String createPostRequestAndParamByJson(String url, Map<String, String> params) throws Exception {
		String body = (params == null ? new JSONObject() : new JSONObject(params)).toString();
		return request("POST", url, "application/json;charset=UTF-8", body.getBytes(ENCODING), ENCODING, true);
	}

	/**
	 * GBK is used for the parameter escaping, for the body bytes and for decoding the reply.
	 */
	public String createPostRequestByGBK(String url, Map<String, String> params) throws Exception {
		String body = encodeParams(params, ENCODING_GBK);
		return request("POST", url, "application/x-www-form-urlencoded;charset=GBK", body.getBytes(ENCODING_GBK), ENCODING_GBK, true);
	}

	/**
	 * The query is appended with "&" when the url already has a "?", so "a?x=1" with {y=2} becomes
	 * "a?x=1&y=2". A null or empty map leaves the url unchanged.
	 */
	private String get(String url, Map<String, String> params, String encoding) throws Exception {
		String query = encodeParams(params, encoding);
		if (query.length() > 0) {
			url = url + (url.contains("?") ? "&" : "?") + query;
		}
		return request("GET", url, null, null, encoding, false);
	}

	/**
	 * Joins the pairs with "&" in the map's iteration order. A null value becomes empty, so
	 * {a=null} gives "a=". URLEncoder turns a space into "+".
	 */
	private String encodeParams(Map<String, String> params, String encoding) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				String value = entry.getValue() == null ? "" : entry.getValue();
				sb.append(URLEncoder.encode(entry.getKey(), encoding)).append('=').append(URLEncoder.encode(value, encoding));
			}
		}
		return sb.toString();
	}

	private String request(String method, String url, String contentType, byte[] body, String encoding,
			boolean withHeader) throws Exception {
		// Stored before the call so that getContentByString decodes the reply in the same charset.
		charset = encoding;
		try {
			// 服务器地址设置只在这里生效
			connection = (HttpURLConnection) new URL(Utils.toServerUrl(url)).openConnection();
			// Allows 10 s to connect and 30 s for each read.
			connection.setConnectTimeout(10 * 1000);
			connection.setReadTimeout(30 * 1000);
			connection.setRequestMethod(method);
			if (withHeader) {
				for (Map.Entry<String, String> entry : AppHttpHeader.getHeads().entrySet()) {
					connection.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}
			// setDoOutput must be called before getOutputStream; a GET has no body and skips this
			// block.
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", contentType);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body);
				}
			}
			// For an HTTP error status, getInputStream throws an IOException, so such replies also
			// give null.
			return getContentByString(connection.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs after the body has been read or the exception caught, so the connection is
			// always released.
			close();
		}
	}

	@Override
	public String getContentByString(InputStream inputStream) throws IOException {
		// The stream is closed even when reading or decoding fails.
		try (InputStream in = inputStream) {
			return new String(in.readAllBytes(), charset);
		}
	}

	@Override
	public void close() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}
}
