package app.ui.widget;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * 显示一张图片的面板，图片按 w x h 绘制
 */
public class BaseImagePanel extends JPanel {
	protected Image img;
	/**
	 * w and h start at 0, so nothing shows until they are set; setImg keeps the current drawn
	 * size.
	 */
	protected int w;
	protected int h;

	public BaseImagePanel() {
		super();
	}

	public void setImg(Image img) {
		this.img = img;
		repaint();
	}

	public Image getImg() {
		return img;
	}

	/**
	 * Sets the preferred, minimum, maximum and current size, then revalidates so a panel that
	 * sits inside a text pane (an image bubble) gets laid out again at its new size.
	 */
	public void setAllSize(int w, int h) {
		Dimension size = new Dimension(w, h);
		setPreferredSize(size);
		setMinimumSize(size);
		setMaximumSize(size);
		setSize(size);
		revalidate();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (img != null) {
			// Passing this as observer repaints the panel once a still-loading image arrives.
			g.drawImage(img, 0, 0, w, h, this);
		}
	}
}
