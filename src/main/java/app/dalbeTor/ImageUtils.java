/*
 * Scales chat images for display and prepares picked image files for upload. The Dimension
 * overload holds the fit-inside rule and the Image overload applies it to pixels. The File
 * overload re-encodes the full-size picture as a JPEG temp file and writes its original pixel size
 * into the chat's msgContent.
 */
package app.dalbeTor;

import app.telvivel.bean.Chat;
import app.ui.widget.ChatImagePanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.json.JSONObject;

/**
 * 聊天图片的处理：按ChatImagePanel.MAX_W x MAX_H等比缩小、转换、生成待上传的JPEG
 */
public class ImageUtils {

	/**
	 * 把图片等比缩小到MAX_W x MAX_H以内（不放大），返回已完全加载的图片
	 */
	public static Image dealImage(Image img) {
		// ImageIcon会等待图片加载完成
		ImageIcon icon = new ImageIcon(img);
		// ImageIcon blocks until the image has loaded. A failed load reports -1, and then the
		// image is returned unscaled.
		int w = icon.getIconWidth();
		int h = icon.getIconHeight();
		if (w <= 0 || h <= 0) {
			return icon.getImage();
		}
		Dimension size = dealImage(new Dimension(w, h));
		// The image already fits, so no copy is made.
		if (size.width == w && size.height == h) {
			return icon.getImage();
		}
		// ARGB keeps any transparency of the source.
		BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(icon.getImage(), 0, 0, size.width, size.height, null);
		g.dispose();
		return image;
	}

	/**
	 * 按同样的规则计算显示尺寸
	 */
	public static Dimension dealImage(Dimension size) {
		if (size.width <= 0 || size.height <= 0) {
			return new Dimension(size);
		}
		// The smaller of the two ratios keeps the aspect ratio. With a 200x200 box, an 800x400
		// image gives min(0.25, 0.5) = 0.25, which yields 200x100.
		double scale = Math.min((double) ChatImagePanel.MAX_W / size.width, (double) ChatImagePanel.MAX_H / size.height);
		// A scale of 1 or more means the image already fits; images are never enlarged.
		if (scale >= 1.0) {
			return new Dimension(size);
		}
		// The floor of 1 stops a very thin image from rounding to a width or height of 0.
		return new Dimension(Math.max(1, (int) Math.round(size.width * scale)),
				Math.max(1, (int) Math.round(size.height * scale)));
	}

	/**
	 * 转成不带透明通道的BufferedImage（透明处为白色），可直接写成JPEG
	 */
	public static BufferedImage convertToBufferedImage(Image img) {
		ImageIcon icon = new ImageIcon(img);
		// JPEG has no alpha channel, so the canvas is filled with white first and transparent
		// pixels come out white.
		BufferedImage image = new BufferedImage(Math.max(1, icon.getIconWidth()), Math.max(1, icon.getIconHeight()),
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.drawImage(icon.getImage(), 0, 0, null);
		g.dispose();
		return image;
	}

	/**
	 * 生成待上传的JPEG文件，并把图片尺寸写入chat.msgContent（{"size":"W*H"}）
	 * @return 生成的文件；src不是可读的图片时为null
	 */
	public static File dealImage(File src, Chat chat) throws Exception {
		// ImageIO.read returns null for formats it cannot decode.
		BufferedImage image = ImageIO.read(src);
		if (image == null) {
			return null;
		}
		File file = File.createTempFile("upload_", ".jpg");
		// write returns false when no JPEG writer accepts the image; the temp file is removed in
		// that case.
		if (!ImageIO.write(convertToBufferedImage(image), "JPEG", file)) {
			file.delete();
			return null;
		}
		JSONObject json = new JSONObject();
		// Records the original pixel size, for example "1024*768", not the display size.
		json.put("size", image.getWidth() + "*" + image.getHeight());
		chat.msgContent = json.toString();
		return file;
	}
}
