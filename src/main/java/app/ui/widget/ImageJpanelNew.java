/*
 * An image panel whose setImg also sets the width and height that BaseImagePanel paints the image
 * at.
 */
package app.ui.widget;

import java.awt.Image;

/**
 * 头像面板：图片连同绘制的宽高一起设置
 */
public class ImageJpanelNew extends BaseImagePanel {

	public ImageJpanelNew() {
		super();
	}

	public void setImg(Image img, int w, int h) {
		this.img = img;
		this.w = w;
		this.h = h;
		repaint();
	}
}
