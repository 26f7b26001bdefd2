/*
 * Handles movetoteam and movetoteam_ret, shown as middle rows. For a blacklist move, an incoming
 * chat whose form equals sendto is treated as an echo and rewritten so that msgContent becomes the
 * sender. Otherwise the message is rewritten to tell the user they were added to the blacklist.
 */
package app.telvivel.command;

import app.utils.StringUtils;
import app.telvivel.bean.Chat;
import app.telvivel.comment.ChatInit;

import java.util.HashMap;

public class MoveToTeam extends Command
{

	@Override
	public String getUserkey(Chat chat)
	{
		// Echo case keys on the current IM user and msgContent; otherwise on msgContent's first
		// comma field and form.
		if (chat.form.equals(chat.sendto))
		{
			return ChatInit.getImusername() + "_" + chat.msgContent + "chat_";
		}
		return chat.msgContent.split(",")[0] + "_" + chat.form + "chat_";
	}

	@Override
	public Command isCommand(Chat chat)
	{
		if ("movetoteam".equals(chat.command) || "movetoteam_ret".equals(chat.command)) return this;
		return null;
	}

	@Override
	public void dealChatForSocket(Chat chat)
	{
		String[] ms = chat.message.split(",");
		// Taken before the swap below, while form and sendto still mark an echo.
		chat.user_key = getUserkey(chat);
		// Rewritten only when field 0 is one of the two blacklist labels and field 1 is "1" or
		// "2"; field 1 is read only after field 0 matches.
		if (("经纪人黑名单".equals(ms[0]) || "黑名单".equals(ms[0])) && ("1".equals(ms[1]) || "2".equals(ms[1])))
		{
			if (chat.form.equals(chat.sendto))
			{
				chat.form = chat.msgContent;
				chat.sendto = ChatInit.getImusername();
				chat.tousername = chat.msgContent;
			} 
			else
			{
				if (!StringUtils.isNullOrEmpty(chat.agentname))
					chat.message = StringUtils.deleteMH(chat.agentname) + "已将您加入黑名单。";
				else
					chat.message = StringUtils.deleteMH(chat.form) + "已将您加入黑名单。";
			}
		}
		// Runs for every movetoteam chat, whether or not it was rewritten.
		chat.dealCharForSaveMessage();
	}

	@Override
	public Chat makeChat(HashMap<String, String> map)
	{
		Chat chat = getChatForHashMap(map);
		chat.command = "movetoteam";
		chat.dealChatForSendMessage();
		getChatForGroup(chat);
		return chat;
	}

	@Override
	public boolean isMiddleCommand(Chat chat)
	{
		return true;
	}

}
