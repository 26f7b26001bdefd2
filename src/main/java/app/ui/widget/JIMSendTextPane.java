/*
 * A JTextPane subclass that adds no behavior of its own.
 */
package app.ui.widget;

import javax.swing.JTextPane;

/**
 * 发送消息的编辑框
 */
public class JIMSendTextPane extends JTextPane {

	public JIMSendTextPane() {
		super();
	}
}
