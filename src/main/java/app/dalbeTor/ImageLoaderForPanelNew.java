/*
 * Loads an image for an ImageJpanelNew and scales it to a width and height set beforehand. Callers
 * first call setDefaultImage to give the size and an optional bundled fallback, then call display.
 * doInBackground tries the disk cache through IconUtils.getImageByCache and downloads when that
 * gives nothing. done scales the result and sets it on the event thread only if the panel is
 * visible.
 */
package app.dalbeTor;

import app.ui.widget.ImageJpanelNew;
import app.utils.LogManagerControl;
import app.utils.StringUtils;

import java.awt.Image;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.SwingWorker;

/**
 * baseImgJpanel,带上宽高属性
 */
public class ImageLoaderForPanelNew extends SwingWorker<Image, Void> {

	private ImageJpanelNew view;
	private Image defaultImage;
	private URL url;
	private boolean isUseCache;
	private int w;
	private int h;

	public ImageLoaderForPanelNew() {
	}

	@Override
	protected Image doInBackground() throws Exception {
		if (url == null) {
			return null;
		}
		try {
			try {
				// A non-empty cache file is used as it is; only a missing or empty one, or an
				// exception, leads to a download.
				Image image = IconUtils.getImageByCache(url.toString());
				if (image != null) {
					return image;
				} else {
					return IconUtils.downloadImage(url, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return IconUtils.downloadImage(url, true);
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
			final Image img = get();
			if (img == null || view == null || !view.isVisible())
				return;
			showBitmap(view, img);

		} catch (Exception e) {
			e.printStackTrace();
			LogManagerControl.ShowLog("ImageLoaderForPanel-done", e.getMessage());
		}

	}

	private void showBitmap(final ImageJpanelNew view, Image image) {
		// w and h stay 0 until setDefaultImage sets them; the default image is scaled the same way
		// as a loaded one.
		ImageIcon imageIcon = new ImageIcon(image.getScaledInstance(w, h, Image.SCALE_DEFAULT));
		view.setImg(imageIcon.getImage(), w, h);
	}

	public ImageLoaderForPanelNew setDefaultImage(String defaultImage, int w, int h) {
		if (!StringUtils.isNullOrEmpty(defaultImage))
			this.defaultImage = IconUtils.getImageResource(defaultImage);
		this.w = w;
		this.h = h;
		return this;
	}

	public void display(ImageJpanelNew baseImgJpanel, String url) {
		if (StringUtils.isNullOrEmpty(url) || baseImgJpanel == null) {
			// With no URL or no panel the default image, if any, is shown and no worker is
			// started.
			if (defaultImage != null) {
				showBitmap(baseImgJpanel, defaultImage);
			}
			return;
		}
		try {
			// A text URL always takes the cache path; a malformed one is printed and leaves the
			// panel unchanged.
			display(baseImgJpanel, new URL(url), true);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return;
		}
	}

	public void display(ImageJpanelNew baseImgJpanel, final URL url, boolean isUseCache) {
		this.view = baseImgJpanel;
		this.url = url;
		this.isUseCache = isUseCache;
		execute();
	}
}
