/*
 * Shows a centred grey label for system-style lines such as kick or rename notices, containing
 * only chat.message. The avatar and send-fail widgets are hidden.
 */
package app.telvivel.command.basechatitem;

import app.telvivel.bean.Chat;

import java.awt.Color;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class BaseMiddleView extends BaseChatItemView
{
	/**
	 * Still runs the base constructor with a null chat through the implicit super call.
	 */
	public BaseMiddleView()
	{
	}

	public BaseMiddleView(Chat chat)
	{
		super(chat);
	}

	@Override
	public JComponent getView()
	{
		JLabel label = new JLabel();
		return label;
	}

	@Override
	public void initData(Chat chat)
	{
		content.setForeground(new Color(128, 128, 128));
		((JLabel) content).setText(chat.message);
		// textPane is never added to this layout, so the popup listener goes on the label; each
		// call adds another listener.
		initPopupMenuListener(itemLists);
	}

	@Override
	public void initLayout()
	{
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		add(Box.createHorizontalGlue());
		add(content);
		add(Box.createHorizontalGlue());
		headerIcon.setVisible(false);
		sendFailJpanel.setVisible(false);
		sendFail.setVisible(false);
	}

}
