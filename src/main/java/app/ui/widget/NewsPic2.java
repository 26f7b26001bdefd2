package app.ui.widget;

import app.utils.StringUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JLabel;

public class NewsPic2 extends JLabel
{
	Dimension dimension = new Dimension(20, 20);

	public NewsPic2(String text)
	{
		super(text, CENTER);
		setForeground(Color.white);
		setSize(dimension);
		setPreferredSize(dimension);
		setOpaque(false);
	}
	
	public NewsPic2(String s, int center)
	{
		super(s, center);
		setForeground(Color.white);
		setSize(dimension);
		setPreferredSize(dimension);
		setOpaque(false);
	}

	@Override
	public void paintComponent(Graphics g)
	{
		// The red badge is drawn only when there is text. An empty or null text paints just the
		// label itself.
		if (!StringUtils.isNullOrEmpty(this.getText()))
		{
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(new Color(255,59,48));
            // An 18x14 rounded rectangle at x=1 inside the 20x20 box. An arc of 14 makes it
            // pill-shaped.
            g.fillRoundRect(1, 0, 18, 14, 14, 14);
            g.setColor(Color.white);
		}
		// Called last so the white text lands on top of the badge.
		super.paintComponent(g);
	}
}
