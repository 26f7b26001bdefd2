/*
 * Loads pictures bundled under /res/image/ on the classpath and keeps a disk cache of remote
 * pictures, one file per URL. setImageCache(String) downloads a URL on a new thread when no
 * non-empty cache file exists, then asks the UI observable to refresh everything on the event
 * thread. downloadImage writes the fetched bytes through the private setImageCache and, when
 * asked, reads them back with getImageByCache. Every cache lookup goes through
 * getImageCacheFileStr, so the same URL text always meets the same file. Failures are printed and
 * turned into null.
 */
package app.dalbeTor;

import app.utils.StringUtils;
import app.utils.Utils;
import app.telvivel.observer.BaseObservable;
import app.telvivel.observer.ObserverCommand;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import sun.awt.image.ToolkitImage;

public class IconUtils {
	public static ImageIcon getImageIconResource(String path) {
		try {
			if (StringUtils.isNullOrEmpty(path)) {
				return null;
			}
			URL imgUrl = IconUtils.class.getResource("/res/image/" + path);
			ImageIcon icon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(imgUrl));
			return icon;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Image getImageResource(String path) {
		try {
			if (StringUtils.isNullOrEmpty(path)) {
				return null;
			}
			URL imgUrl = IconUtils.class.getResource("/res/image/" + path);
			// The cast requires the default Toolkit to return its internal ToolkitImage class; any
			// exception here is printed and gives null.
			ToolkitImage icon = (ToolkitImage) Toolkit.getDefaultToolkit().getImage(imgUrl);
			return icon;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 缓存中没有图片时显示defaul资源图片
	 * 
	 * @param img
	 * @param defaul
	 * @param name
	 */
	public static void setImageResourceByName(JLabel img, String defaul, String name, int w, int h) {
		// The cached copy of the name URL is preferred. The bundled default is used only when that
		// copy is missing or empty, and either one is scaled to w by h pixels.
		Image imagenew = getImageByCache(name);
		if (imagenew == null) {
			URL imgUrl = IconUtils.class.getResource("/res/image/" + defaul);
			ImageIcon icon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(imgUrl).getScaledInstance(w, h, Image.SCALE_DEFAULT));
			img.setIcon(icon);
		} else {
			ImageIcon icon = new ImageIcon(imagenew.getScaledInstance(w, h, Image.SCALE_DEFAULT));
			img.setIcon(icon);
		}
	}

	/**
	 * 根据本地需要，下载图片到本地
	 * 
	 * @param key
	 */
	public static void setImageCache(final String key) {
		if (StringUtils.isNullOrEmpty(key))
			return;
		// The download runs off the calling thread. The invokeLater call sits outside the try, so
		// the UI refresh is posted even when the download fails.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(key);
					File img_touxiang = IconUtils.getImageCache(url.toString());
					if (img_touxiang == null) {
						// Passing false writes the bytes to disk but builds no Image; the returned
						// value is ignored.
						IconUtils.downloadImage(url, false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						BaseObservable.getUIObservable().setData(ObserverCommand.FreashAll);
					}
				});
			}
		}).start();
	}

	public static Image downloadImage(URL url, boolean isCreateImg) throws Exception {
		Image image = null;
		// Only URL text that begins with "http" is fetched; for any other scheme nothing is cached
		// and null is returned.
		if (url.toString().startsWith("http")) {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			// The streams and the connection are closed also when reading fails.
			try (InputStream inputStream = conn.getInputStream();
					BufferedInputStream bs = new BufferedInputStream(inputStream)) {
				// The whole body is gathered in memory, 1000 bytes per read at most, before
				// anything is written to disk.
				byte[] buf = new byte[1000];
				int len = -1;
				while ((len = bs.read(buf)) != -1) {
					bo.write(buf, 0, len);
				}
			} finally {
				conn.disconnect();
			}
			// The cache file is written before any image is built, so getImageByCache below reads
			// the bytes just downloaded.
			IconUtils.setImageCache(url.toString(), bo.toByteArray());
			bo.close();
			if (isCreateImg) {
				image = IconUtils.getImageByCache(url.toString());
			} else {
				return null;
			}
		}
		return image;
	}

	private static void setImageCache(String url, byte[] buf) {
		FileOutputStream fos = null;
		try {
			String filename = IconUtils.getImageCacheFileStr(url);
			File file = new File(filename);
			if (file != null) {
				if (!file.exists()) {
					file.createNewFile();
				}
				// false opens the file for overwrite, so a new download replaces the earlier
				// content for that URL.
				fos = new FileOutputStream(file, false);
				fos.write(buf);
				fos.flush();
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static File getImageCache(String url) {
		try {
			String filename = IconUtils.getImageCacheFileStr(url);
			File file = new File(filename);
			// An empty file counts as absent, which makes callers download again.
			if (file == null || !file.exists() || file.length() <= 0) {
				return null;
			} else {
				return file;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Image getImageByCache(String url) {
		if (StringUtils.isNullOrEmpty(url))
			return null;

		try {
			String filename = IconUtils.getImageCacheFileStr(url);
			File touxiangFile = new File(filename);
			if (touxiangFile == null || !touxiangFile.exists() || touxiangFile.length() <= 0) {
				return null;
			} else {
				// Toolkit returns an image backed by the file and loads its pixels later, not
				// during this call.
				return Toolkit.getDefaultToolkit().getImage(touxiangFile.toURL());
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static File getImageCacheFileNotCheckValid(String url) {
		try {
			String filename = IconUtils.getImageCacheFileStr(url);
			File touxiangFile = new File(filename);
			return touxiangFile;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getImageCacheFileStr(String url) {
		String str = "";
		try {
			// The URL is UTF-8 URL-encoded and then hashed with MD5, which gives a file name with
			// a fixed form for any URL text. The result has no extension and sits in the chat
			// image folder.
			str = OsCache.getChat_image_cache_path() + File.separator + Utils.getMD5Str(URLEncoder.encode(url, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str;
	}
}
