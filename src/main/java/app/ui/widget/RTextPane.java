package app.ui.widget;

import java.awt.Graphics;

import javax.swing.JTextPane;
import javax.swing.border.EmptyBorder;

/**
 * 聊天气泡的文字区：文字后面画九宫格背景
 */
public class RTextPane extends JTextPane {
	private NinePatchImageIcon backgroundIcon;

	public RTextPane() {
		super();
		// the bubble is painted in place of the background; the border keeps the text off its edge
		setOpaque(false);
		setBorder(new EmptyBorder(6, 10, 6, 10));
	}

	public void setBackgroundIcon(NinePatchImageIcon backgroundIcon) {
		this.backgroundIcon = backgroundIcon;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Painted before super, so the text is drawn on top of the bubble.
		if (backgroundIcon != null) {
			backgroundIcon.paintIcon(this, g, 0, 0, getWidth(), getHeight());
		}
		super.paintComponent(g);
	}
}
