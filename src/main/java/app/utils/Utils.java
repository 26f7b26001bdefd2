/*
 * Collects static helpers for networking, machine identity, hashing, file dialogs, the clipboard
 * and file copying. toServerUrl is where the app.server system property redirects requests;
 * NetManager, FileUploadUtils and downloadDataFromNet pass their URLs through it. The machine
 * identifier is computed once and cached under the class lock.
 */
package app.utils;

import app.App;
import app.HttpApi.HttpApi;

import com.google.gson.Gson;

import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.HashMap;

import javax.swing.JFileChooser;

public class Utils {

	// 本机标识，第一次取到后不再变化
	private static String ipConfig;

	/**
	 * 服务器地址设置：系统属性app.server（如 http://127.0.0.1:8090）不为空时，
	 * 用它替换url的协议、主机和端口，保留路径和参数；否则原样返回
	 */
	public static String toServerUrl(String url) {
		String server = System.getProperty("app.server");
		if (server == null || server.trim().length() == 0) {
			return url;
		}
		// A url without a scheme separator is returned unchanged.
		int start = url.indexOf("://");
		if (start < 0) {
			return url;
		}
		int end = start + 3;
		while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
			end++;
		}
		server = server.trim();
		// Drops a trailing "/" on the server so the result does not contain "//" before the path.
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server + url.substring(end);
	}

	/**
	 * 本机标识：第一个非回环网卡的MAC地址，取不到时用主机名
	 */
	public static synchronized String getIpConfig() {
		// Cached after the first call, so later changes to the network interfaces do not change
		// the identifier.
		if (ipConfig != null) {
			return ipConfig;
		}
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			// Stops at the first interface that yields a hardware address.
			while (interfaces != null && interfaces.hasMoreElements() && ipConfig == null) {
				NetworkInterface ni = interfaces.nextElement();
				// Loopback interfaces are skipped; others may return no hardware address and are
				// passed over.
				byte[] mac = ni.isLoopback() ? null : ni.getHardwareAddress();
				if (mac != null && mac.length > 0) {
					StringBuilder sb = new StringBuilder();
					for (byte b : mac) {
						// Each byte becomes two uppercase hex digits with no separator, so a
						// 6-byte MAC gives 12 characters, for example bytes 0A 1B giving "0A1B".
						sb.append(String.format("%02X", b));
					}
					ipConfig = sb.toString();
				}
			}
			if (ipConfig == null) {
				ipConfig = InetAddress.getLocalHost().getHostName();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The "unknown" fallback is cached as well, so the lookup is never retried.
			ipConfig = "unknown";
		}
		return ipConfig;
	}

	public static boolean isOSWindows() {
		// Defaults to an empty string when the property is missing, which gives false.
		return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
	}

	/**
	 * 字符串的MD5（32位小写十六进制）
	 */
	public static String getMD5Str(String str) {
		try {
			// Hashes the UTF-8 bytes. %02x prints each byte as two unsigned lowercase digits, so
			// byte -1 becomes "ff" and the 16-byte digest becomes 32 characters.
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			// Every JDK provides MD5, so this wraps an exception that is not expected to occur.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * GET请求，返回响应的字节
	 */
	public static byte[] downloadDataFromNet(String url) throws Exception {
		// Unlike NetManager, errors here reach the caller, and an HTTP error status throws from
		// getInputStream.
		HttpURLConnection conn = (HttpURLConnection) new URL(toServerUrl(url)).openConnection();
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(30 * 1000);
		// Reads the whole body into memory.
		try (InputStream in = conn.getInputStream()) {
			return in.readAllBytes();
		} finally {
			// Disconnects whether the read succeeded or threw.
			conn.disconnect();
		}
	}

	/**
	 * 更新用户使用记录（后台线程，忽略结果）
	 */
	public static void updateUserUseOAStatusIgnoreResult() {
		// Runs on a daemon thread; any failure is only printed.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("username", "demo_user");
					map.put("pwd", "YOUR_PASSWORD");
					map.put("token", App.getInstance().token);
					map.put("resourceId", App.getInstance().getUserInfo().getData().getId() + "");
					String encrypt = DESUtils.encrypt(new Gson().toJson(map), "YOUR_DES_KEY");
					// The encrypted text is Base64, whose "+", "/" and "=" must be URL-encoded
					// before being placed in the URL.
					String url = Constant.CHECK_USE_OA_BASE + Constant.CHECK_USE_OA_PATH
							+ URLEncoder.encode(encrypt, "UTF-8");
					// The result is only logged.
					String result = HttpApi.getRequestNoheader(url, null);
					LogManagerControl.ShowLog("更新用户使用记录--", result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * 选择文件
	 * @return 选中文件的路径，取消时为null
	 */
	public static String showFileChooseDialog(Component parent) {
		JFileChooser chooser = new JFileChooser();
		// Returns null when the dialog is cancelled or closed.
		if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null) {
			return chooser.getSelectedFile().getAbsolutePath();
		}
		return null;
	}

	/**
	 * 剪贴板中的图片，没有图片时为null
	 */
	public static Image getImageFromClipboard() throws Exception {
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		// The check avoids an UnsupportedFlavorException when the clipboard holds no image.
		if (clipboard.isDataFlavorAvailable(DataFlavor.imageFlavor)) {
			return (Image) clipboard.getData(DataFlavor.imageFlavor);
		}
		return null;
	}

	public static void setClipboardText(String text) {
		StringSelection selection = new StringSelection(text);
		// The selection also serves as the clipboard owner.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
	}

	public static void setClipboardImage(final Image image) {
		// Offers only imageFlavor; a request for any other flavor throws.
		Transferable transferable = new Transferable() {
			@Override
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[]{DataFlavor.imageFlavor};
			}

			@Override
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.imageFlavor.equals(flavor);
			}

			@Override
			public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
				if (!isDataFlavorSupported(flavor)) {
					throw new UnsupportedFlavorException(flavor);
				}
				return image;
			}
		};
		// No owner is passed, so nothing is notified when another program takes over the
		// clipboard.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transferable, null);
	}

	/**
	 * 用文件通道复制文件
	 */
	public static void fileCopyforChannel(File src, File dst) throws Exception {
		// Both channels are closed by try-with-resources; dst is created or truncated.
		try (FileChannel in = new FileInputStream(src).getChannel();
			 FileChannel out = new FileOutputStream(dst).getChannel()) {
			long position = 0;
			long size = in.size();
			// transferTo may move fewer bytes than asked for, so the loop continues until the size
			// read at the start has been copied; an empty source copies nothing.
			while (position < size) {
				position += in.transferTo(position, size - position, out);
			}
		}
	}
}
