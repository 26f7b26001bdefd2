/*
 * Builds the row for messages from others, with the avatar on the left and the name above the
 * bubble. getView wraps the shared textPane, drawn over a left nine-patch bubble, in a
 * left-aligned panel. initData records the chat, adds the popup listener, loads the avatar and
 * sets the name from agentname.
 */
package app.telvivel.command.basechatitem;

import app.ui.widget.NinePatchImageIcon;
import app.ui.widget.RJpanel;
import app.utils.StringUtils;
import app.dalbeTor.ImageLoaderForPanelNew;
import app.dalbeTor.OsCache;
import app.telvivel.bean.Chat;
import app.telvivel.bean.ImContact;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JComponent;

import net.miginfocom.swing.MigLayout;

public abstract class ChatItemLeftView extends BaseChatItemView
{
	public ChatItemLeftView()
	{

	}

	public ChatItemLeftView(Chat chat)
	{
		super(chat);
	}

	@Override
	public JComponent getView()
	{
		NinePatchImageIcon linkImg = new NinePatchImageIcon(getClass().getResource("/res/ninepatch/chatitem_left.9.png"));
		textPane.setEditable(false);
		textPane.setBackgroundIcon(linkImg);
		textPane.setForeground(Color.black);
		RJpanel jPanel = new RJpanel();
		jPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		jPanel.setBackground(null);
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
			// Group chats use the chat's own icon. One-to-one chats look up the cached contact for
			// tousername and pass an empty URL when none is cached.
			if (!StringUtils.isNullOrEmpty(chat.houseid))
			{
				new ImageLoaderForPanelNew().setDefaultImage("icon_chat_default32.png", 32, 32).display(headerIcon, chat.icon);
			} 
			else
			{
				//设置头像。
				ImContact contact = OsCache.getOSCacheInstance().getChatContactCache(chat.tousername);
				new ImageLoaderForPanelNew().setDefaultImage("icon_chat_default32.png", 32, 32).display(headerIcon, contact != null ? contact.logourl : "");
			}
			name.setText(chat.agentname);
		} 
		catch (Exception e)
		{
			// Failures are printed and leave the row partly filled rather than aborting.
			e.printStackTrace();
		}
	}

	@Override
	public void initLayout()
	{
		// Insets are 2px top and bottom, 10px at the sides. The avatar spans two rows in column
		// one, the name ends row one, and content grows in column two with width 60 min, 180
		// preferred and 375 max, and height at least 32.
		setLayout(new MigLayout("ins 2 10 2 10", "[]10[grow]", "[grow,top]"));
		add(headerIcon, "wmax pref,span 1 2");
		add(name, "wrap");
		add(content, "growy,growx,align left,gaptop 0,w 60:180:375,h 32::");
	}
}
