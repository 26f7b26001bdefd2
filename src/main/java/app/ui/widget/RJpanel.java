package app.ui.widget;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;

/**
 * 聊天气泡的外层面板：让气泡（文字区）按内容定宽高
 * <p>
 * The bubble is as wide as its longest line, at most the widest the chat cell gets
 * ("w 60:180:375" in ChatItemLeftView/ChatItemRightView), and as high as its text wrapped at
 * that width. The text pane's own view measures it, so emoji icons and image panels in the
 * text count with their real sizes. The size is worked out again at each layout, because the
 * text arrives (initData) after addView.
 */
public class RJpanel extends JPanel {
	private static final int MAX_W = 375;
	private JComponent view;

	public RJpanel() {
		super();
	}

	/**
	 * Remembers the bubble text pane; the caller adds it to this panel itself.
	 */
	public void addView(JComponent view) {
		this.view = view;
	}

	@Override
	public Dimension getPreferredSize() {
		if (view instanceof JTextComponent) {
			// Recomputed each time this panel is measured, before the layout reads the text pane's
			// size.
			view.setPreferredSize(getBubbleSize((JTextComponent) view));
		}
		return super.getPreferredSize();
	}

	private Dimension getBubbleSize(JTextComponent text) {
		int gap = getLayout() instanceof FlowLayout ? ((FlowLayout) getLayout()).getHgap() : 0;
		Insets in = text.getInsets();
		// Both gaps and the text insets come off MAX_W. With FlowLayout's default gap of 5 and
		// RTextPane's 10-pixel sides: 375 - 10 - 20 = 345.
		int maxW = MAX_W - 2 * gap - in.left - in.right;
		View root = text.getUI().getRootView(text);
		// The first pass at the widest allowed width gives the width of the longest line.
		root.setSize(maxW, Integer.MAX_VALUE);
		int w = Math.min((int) Math.ceil(root.getPreferredSpan(View.X_AXIS)) + 1, maxW);
		// The second pass at the chosen width gives the height with the text wrapped at that
		// width.
		root.setSize(w, Integer.MAX_VALUE);
		int h = (int) Math.ceil(root.getPreferredSpan(View.Y_AXIS));
		return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
	}
}
