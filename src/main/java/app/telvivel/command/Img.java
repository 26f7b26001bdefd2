/*
 * Handles image messages, both one-to-one ("img") and group ("group_img"). It builds the
 * conversation key and picks a left or right row view for display. For sending, makeChat builds
 * the chat from a field map, chooses the command by whether houseid is set, runs the send-side
 * preparation and then calls getChatForGroup.
 */
package app.telvivel.command;

import app.utils.StringUtils;
import app.telvivel.bean.Chat;
import app.telvivel.command.basechatitem.ChatItemLeftViewImg;
import app.telvivel.command.basechatitem.ChatItemRightViewImg;
import app.telvivel.comment.ChatInit;

import java.util.HashMap;

public class Img extends Command
{
	@Override
	public String getUserkey(Chat chat)
	{
		if ("img".equals(chat.command))
		{
			// One-to-one key pairs the two user names; the group key pairs the current IM user
			// with the group id.
			return chat.username + "_" + chat.tousername + "chat_";
		}
		if ("group_img".equals(chat.command))
		{
			return ChatInit.getImusername() + "_" + chat.houseid +"chat_";
		}
		// Any other command gets an empty key rather than null.
		return "";
	}

	@Override
	public Command isCommand(Chat chat)
	{
		if ("img".equals(chat.command)||"group_img".equals(chat.command)) return this;
		return null;
	}

	@Override
	public void dealChatForSocket(Chat chat)
	{
		chat.dealCharForSaveMessage();
	}

	@Override
	public Class getChatItemView(Chat chat)
	{
		// isComMsg "0" selects the right-side view; any other value, including null, selects the
		// left.
		if ("0".equals(chat.isComMsg))
		{
			return ChatItemRightViewImg.class;
		}
		else
		{
			return ChatItemLeftViewImg.class;
		}
	}

	@Override
	public String getChatListItemString(Chat chat)
	{
		return "[图片]";
	}

	@Override
	public Chat makeChat(HashMap<String, String> map)
	{
		Chat chat = getChatForHashMap(map);
		// A non-empty houseid marks a group image, so the command depends on the map contents
		// rather than on how the chat was received.
		if(!StringUtils.isNullOrEmpty(chat.houseid))
		{
			chat.command = "group_img";
		}else
		{
			chat.command = "img";
		}
		chat.dealChatForSendMessage();
		getChatForGroup(chat);
		return chat;
	}

}
