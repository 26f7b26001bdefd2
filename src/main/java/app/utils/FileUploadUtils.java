/*
 * Uploads one file as a multipart/form-data POST. The text fields imei and type come first, then
 * the file part, and the method returns the trimmed response body. An IOException, including one
 * caused by an HTTP error status, is logged and gives null, and the connection is disconnected in
 * every case.
 */
package app.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 上传文件（multipart/form-data）
 */
public class FileUploadUtils {

	/**
	 * Multipart headers and delimiters must end with CRLF.
	 */
	private static final String LINE_END = "\r\n";

	/**
	 * @param file 要上传的文件
	 * @param imei 本机标识
	 * @param type 上传类型（Constant.UPLOAD_PIC_VOICE等）
	 * @return 服务器返回的内容（文件的url，拒绝时以Failed开头）；网络出错时为null
	 */
	public static String uploadFile(File file, String imei, int type) throws Exception {
		// The boundary marks where each part ends, so it must not occur inside the uploaded
		// content.
		String boundary = "----AppBoundary" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(Utils.toServerUrl(Constant.UPLOAD_FILE)).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// Guessed from the file extension; when no type is found, application/octet-stream is
			// used.
			String contentType = URLConnection.guessContentTypeFromName(file.getName());
			try (OutputStream out = conn.getOutputStream()) {
				writeField(out, boundary, "imei", imei);
				writeField(out, boundary, "type", String.valueOf(type));
				out.write(("--" + boundary + LINE_END
						+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END
						+ "Content-Type: " + (contentType == null ? "application/octet-stream" : contentType) + LINE_END
						+ LINE_END).getBytes(StandardCharsets.UTF_8));
				// Streams the file straight into the request without loading it into memory.
				Files.copy(file.toPath(), out);
				// The final delimiter ends with "--", which closes the multipart body.
				out.write((LINE_END + "--" + boundary + "--" + LINE_END).getBytes(StandardCharsets.UTF_8));
			}
			// getInputStream throws for an HTTP error status, which is handled as a network error
			// and gives null.
			try (InputStream in = conn.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Writes one text part. For type 2 this is "--B", then the Content-Disposition line with
	 * name="type", a blank line, "2" and CRLF, where B is the boundary.
	 */
	private static void writeField(OutputStream out, String boundary, String name, String value) throws IOException {
		out.write(("--" + boundary + LINE_END
				+ "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END
				+ LINE_END
				+ value + LINE_END).getBytes(StandardCharsets.UTF_8));
	}
}
