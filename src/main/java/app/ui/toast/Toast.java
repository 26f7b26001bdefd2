package app.ui.toast;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * 短暂提示：一个无边框的小窗口，显示一段文字，到时自动关闭
 */
public class Toast {

	/**
	 * Shows msg in a small undecorated window whose top-left corner is at screenTopLeft, and
	 * closes it after ms milliseconds. May be called from any thread; the window has no owner of
	 * its own, so it outlives the window that asked for it.
	 */
	public static void showTost(final int ms, final String msg, final Point screenTopLeft) {
		// Swing components must be built on the event dispatch thread. Other threads post the same
		// call there.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					showTost(ms, msg, screenTopLeft);
				}
			});
			return;
		}
		final JWindow window = new JWindow();
		JLabel label = new JLabel(msg);
		label.setOpaque(true);
		label.setBackground(new Color(80, 80, 80));
		label.setForeground(Color.WHITE);
		label.setBorder(BorderFactory.createEmptyBorder(8, 16, 8, 16));
		window.getContentPane().add(label);
		window.pack();
		window.setLocation(screenTopLeft);
		window.setAlwaysOnTop(true);
		// Not focusable, so the toast never takes focus from the window being typed in.
		window.setFocusableWindowState(false);
		window.setVisible(true);

		// A Swing Timer fires on the event dispatch thread, the same thread that built the window.
		Timer timer = new Timer(ms, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				window.dispose();
			}
		});
		// Fires once.
		timer.setRepeats(false);
		timer.start();
	}
}
