/*
 * Stand-in for org.jb2011.lnf.beautyeye.ch4_scroll.BEScrollBarUI, the scroll bar UI of the
 * BeautyEye look and feel (outside code, not served by any registry). The client only calls
 * scrollBar.setUI(new BEScrollBarUI()); this stand-in paints a plain slim bar without arrows.
 */
package org.jb2011.lnf.beautyeye.ch4_scroll;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicScrollBarUI;

public class BEScrollBarUI extends BasicScrollBarUI {

	public BEScrollBarUI() {
		super();
	}

	@Override
	protected void installDefaults() {
		super.installDefaults();
		scrollBarWidth = 8;
	}

	@Override
	protected JButton createDecreaseButton(int orientation) {
		return noButton();
	}

	@Override
	protected JButton createIncreaseButton(int orientation) {
		return noButton();
	}

	private static JButton noButton() {
		JButton button = new JButton();
		Dimension zero = new Dimension(0, 0);
		button.setPreferredSize(zero);
		button.setMinimumSize(zero);
		button.setMaximumSize(zero);
		return button;
	}

	@Override
	protected void paintTrack(Graphics g, JComponent c, Rectangle r) {
		g.setColor(c.getBackground());
		g.fillRect(r.x, r.y, r.width, r.height);
	}

	@Override
	protected void paintThumb(Graphics g, JComponent c, Rectangle r) {
		if (r.isEmpty() || !scrollbar.isEnabled()) {
			return;
		}
		g.setColor(isThumbRollover() ? new Color(160, 160, 160) : new Color(200, 200, 200));
		g.fillRoundRect(r.x + 1, r.y + 1, r.width - 2, r.height - 2, 6, 6);
	}
}
