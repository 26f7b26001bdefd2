/*
 * Builds the row for the current user's own messages, with the name and avatar on the right and
 * the send-fail indicator to the left of the bubble. getView wraps textPane, drawn over a right
 * nine-patch bubble, in a right-aligned panel. initData takes the avatar URL and name from the
 * logged-in user's info, not from the chat.
 */
package app.telvivel.command.basechatitem;

import app.App;
import app.ui.widget.NinePatchImageIcon;
import app.ui.widget.RJpanel;
import app.dalbeTor.ImageLoaderForPanelNew;
import app.telvivel.bean.Chat;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JComponent;

import net.miginfocom.swing.MigLayout;

public abstract class ChatItemRightView extends BaseChatItemView
{

	public ChatItemRightView()
	{

	}

	public ChatItemRightView(Chat chat)
	{
		super(chat);
	}

	@Override
	public JComponent getView()
	{
		NinePatchImageIcon linkImg = new NinePatchImageIcon(getClass().getResource("/res/ninepatch/chatitem_right.9.png"));
		textPane.setEditable(false);
		textPane.setBackgroundIcon(linkImg);
		textPane.setForeground(Color.black);
		RJpanel jPanel = new RJpanel();
		jPanel.setBackground(null);
		jPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		jPanel.addView(textPane);
		jPanel.add(textPane);
		return jPanel;
	}

	@Override
	public void initData(Chat chat)
	{
		mChat = chat;
		try
		{
			initPopupMenuListener(itemLists);
			// Separate try, so a failure loading the avatar still lets the name be set.
			try
			{
				String imgurl = App.getInstance().getUserInfo().getData().getImgUrl();
				new ImageLoaderForPanelNew().setDefaultImage("icon_chat_default32.png", 32, 32).display(headerIcon, imgurl);
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
			String nickname = App.getInstance().getUserInfo().getData().getName();
			name.setText(nickname);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void initLayout()
	{
		// Three columns with 5px and 10px gaps. The name spans the first two and sits right, and
		// the avatar ends row one and spans two rows. Below, the send-fail panel is pushed right
		// beside content, which grows with width 60:180:375.
		setLayout(new MigLayout("ins 2 10 2 10", "[]5[grow]10[]", "[grow,top]"));
		add(name, "span 2 1,align right");
		add(headerIcon, "wmax pref,wrap,span 1 2");
		add(sendFailJpanel, "pushx,align right");
		add(content, "growy,growx,align right,gaptop 0,w 60:180:375,h 32::");

	}
}
