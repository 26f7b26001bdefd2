package app.ui.widget;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.Icon;

/**
 * 九宫格（.9.png）图标：四角保持原样，中间按需拉伸
 * <p>
 * The 1-pixel border of the .9.png holds the markers: black pixels on the top row mark the
 * columns that stretch, black pixels on the left column the rows that stretch. The border itself
 * is never drawn. A null or unreadable URL gives an icon that paints nothing.
 */
public class NinePatchImageIcon implements Icon {
	private BufferedImage image;
	// stretchable part of the image (border removed): [x1, x2) and [y1, y2)
	private int x1, x2, y1, y2;

	public NinePatchImageIcon(URL url) {
		if (url == null) {
			return;
		}
		try {
			BufferedImage src = ImageIO.read(url);
			// A 1-pixel border on every side plus at least one pixel of content.
			if (src == null || src.getWidth() < 3 || src.getHeight() < 3) {
				return;
			}
			image = src.getSubimage(1, 1, src.getWidth() - 2, src.getHeight() - 2);
			// Without markers, the whole image stretches along that axis.
			x1 = 0;
			x2 = image.getWidth();
			y1 = 0;
			y2 = image.getHeight();
			int[] xs = markers(src, true);
			if (xs != null) {
				x1 = xs[0];
				x2 = xs[1];
			}
			int[] ys = markers(src, false);
			if (ys != null) {
				y1 = ys[0];
				y2 = ys[1];
			}
		} catch (Exception e) {
			e.printStackTrace();
			image = null;
		}
	}

	/** First and last+1 marked position (border removed) on the top row or left column, or null. */
	private static int[] markers(BufferedImage src, boolean top) {
		int n = top ? src.getWidth() : src.getHeight();
		int first = -1, last = -1;
		// Starts at 1 and stops before n - 1, so the corner pixels are never read as markers.
		for (int i = 1; i < n - 1; i++) {
			int argb = top ? src.getRGB(i, 0) : src.getRGB(0, i);
			// A marker is a pixel with alpha above 127 and RGB exactly 0, i.e. opaque black.
			if ((argb >>> 24) > 127 && (argb & 0xFFFFFF) == 0) {
				if (first < 0) {
					first = i;
				}
				last = i;
			}
		}
		// Converts to border-removed coordinates. Markers on src columns 3..5 give [2, 5).
		return first < 0 ? null : new int[] { first - 1, last };
	}

	/**
	 * Paints the image stretched to width x height at x, y.
	 */
	public void paintIcon(Component c, Graphics g, int x, int y, int width, int height) {
		if (image == null || width <= 0 || height <= 0) {
			return;
		}
		int iw = image.getWidth();
		int ih = image.getHeight();
		int[] sx = { 0, x1, x2, iw };
		int[] sy = { 0, y1, y2, ih };
		// With iw=20, x1=5, x2=15 and width=30, the offsets are 0, 5, 20, 30: corners stay 5 wide
		// and the centre grows to 15. With width=8 they are 0, 5, 5, 8: the centre vanishes and
		// the right corner shrinks to 3.
		int[] dx = { x, x + Math.min(x1, width), x + Math.max(width - (iw - x2), Math.min(x1, width)), x + width };
		int[] dy = { y, y + Math.min(y1, height), y + Math.max(height - (ih - y2), Math.min(y1, height)), y + height };
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				// Skips empty source or target cells, such as the left column when x1 is 0.
				if (sx[j] == sx[j + 1] || sy[i] == sy[i + 1] || dx[j] == dx[j + 1] || dy[i] == dy[i + 1]) {
					continue;
				}
				g.drawImage(image, dx[j], dy[i], dx[j + 1], dy[i + 1], sx[j], sy[i], sx[j + 1], sy[i + 1], null);
			}
		}
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		paintIcon(c, g, x, y, getIconWidth(), getIconHeight());
	}

	@Override
	public int getIconWidth() {
		return image == null ? 0 : image.getWidth();
	}

	@Override
	public int getIconHeight() {
		return image == null ? 0 : image.getHeight();
	}
}
