/*
 * Loads one image on a SwingWorker background thread and puts it into a BaseImagePanel when done.
 * display stores the panel, the URL and the cache choice, shows defaultImage first if one is set,
 * and starts the worker. doInBackground reads a local file when one is set, or the disk cache, or
 * downloads through IconUtils. done applies the result only when the panel is still visible.
 */
package app.dalbeTor;

import app.ui.widget.BaseImagePanel;
import app.utils.LogManagerControl;

import java.awt.Image;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.SwingWorker;

public class ImageLoaderForPanel extends SwingWorker<Image, Void> {
	private BaseImagePanel view;
	private Image defaultImage;
	private URL url;
	private File file;
	private boolean isUseCache;

	public ImageLoaderForPanel() {
	}

	@Override
	protected Image doInBackground() throws Exception {
		if (file != null && file.exists()) {
			return ImageIO.read(file);
		} else if (url == null) {
			return null;
		}
		Image image = null;
		try {
			// Without the cache every load downloads again and overwrites the cache file. With it,
			// a missing, empty or undecodable cache file falls back to a download.
			if (!isUseCache) {
				return IconUtils.downloadImage(url, true);
			} else {
				try {
					File file = IconUtils.getImageCache(url.toString());
					if (file == null) {
						return IconUtils.downloadImage(url, true);
					}
					image = ImageIO.read(file);
					if (image != null) {
						return image;
					} else {
						return IconUtils.downloadImage(url, true);
					}
				} catch (Exception e) {
					e.printStackTrace();
					return IconUtils.downloadImage(url, true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogManagerControl.ShowLog("ImageLoaderForPanel-work", e.getMessage());
			return null;
		}

	}

	@Override
	protected void done() {
		super.done();
		try {
			// get() rethrows any failure from doInBackground; it is logged here and the panel
			// keeps what it showed.
			final Image img = get();
			if (img == null || view == null || !view.isVisible())
				return;
			showBitmap(view, img);

		} catch (Exception e) {
			e.printStackTrace();
			LogManagerControl.ShowLog("ImageLoaderForPanel-done", e.getMessage());
		}

	}

	private void showBitmap(BaseImagePanel view, Image image) {

		try {
			ImageIcon imageIcon = new ImageIcon(image);
			view.setImg(imageIcon.getImage());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void display(BaseImagePanel baseImgJpanel, final URL url) {
		display(baseImgJpanel, url, true);
	}

	public void display(BaseImagePanel baseImgJpanel, final URL url, boolean isUseCache) {
		if (url == null || baseImgJpanel == null) {
			return;
		}
		view = baseImgJpanel;
		this.url = url;
		this.isUseCache = isUseCache;
		if (defaultImage != null) {
			showBitmap(baseImgJpanel, defaultImage);
		}
		// A SwingWorker runs only once, so each loader serves a single display call.
		execute();
	}
}
