/*
 * Handles kick and kick_ret commands, which are shown as middle rows. dealChatForSocket turns an
 * incoming message into a display line naming who removed which member, keys it to the group and
 * prepares it for saving. makeChat builds an outgoing "kick" chat from a field map.
 */
package app.telvivel.command;

import app.utils.StringUtils;
import app.telvivel.bean.Chat;
import app.telvivel.comment.ChatInit;

import java.util.HashMap;

public class Kick extends Command
{

	@Override
	public String getUserkey(Chat chat)
	{
		return ChatInit.getImusername() + "_" + chat.houseid + "chat_";
	}

	@Override
	public Command isCommand(Chat chat)
	{
		if ("kick".equals(chat.command) || "kick_ret".equals(chat.command)) return this;
		return null;
	}

	@Override
	public void dealChatForSocket(Chat chat)
	{
		try
		{
			// message is read as comma fields: [0] the group id, [1] the type, and only type "1"
			// is rewritten. With fewer than two fields ms[1] throws, and the catch returns with
			// the chat unchanged.
			String[] ms = chat.message.split(",");
			String type = ms[1];
			if ("1".equals(type))
			{
				chat.houseid = ms[0];
				// When the current IM user sent the kick, the line reads "you removed X".
				// Otherwise the actor is agentname, or form when agentname is empty.
				if (chat.form.equals(ChatInit.getImusername()))
				{
					// The removed member is msgContent's second comma field when it is present and
					// non-empty, else the first. Example: "u1,Anna" names Anna; "u1" names u1.
					if (chat.msgContent.split(",").length > 1 && !StringUtils.isNullOrEmpty(chat.msgContent.split(",")[1]))
						chat.message = "你将" + StringUtils.deleteMH(chat.msgContent.split(",")[1]) + "移出群聊";
					else
						chat.message = "你将" + StringUtils.deleteMH(chat.msgContent.split(",")[0]) + "移出群聊";
				} 
				else
				{
					if (chat.msgContent.split(",").length > 1 && !StringUtils.isNullOrEmpty(chat.msgContent.split(",")[1]))
					{
						if (!StringUtils.isNullOrEmpty(chat.agentname))
							chat.message = StringUtils.deleteMH(chat.agentname) + "将" + StringUtils.deleteMH(chat.msgContent.split(",")[1]) + "移出群聊";
						else
							chat.message = StringUtils.deleteMH(chat.form) + "将" + StringUtils.deleteMH(chat.msgContent.split(",")[1]) + "移出群聊";
					} 
					else
					{
						if (!StringUtils.isNullOrEmpty(chat.agentname))
							chat.message = StringUtils.deleteMH(chat.agentname) + "将" + StringUtils.deleteMH(chat.msgContent.split(",")[0]) + "移出群聊";
						else
							chat.message = StringUtils.deleteMH(chat.form) + "将" + StringUtils.deleteMH(chat.msgContent.split(",")[0]) + "移出群聊";
					}
				}
				// Set only after houseid is taken from the message, because getUserkey builds the
				// key from houseid.
				chat.user_key = getUserkey(chat);
				chat.dealCharForSaveMessage();
			}
		} 
		catch (Exception e)
		{
			return;
		}
	}

	@Override
	public Chat makeChat(HashMap<String, String> map)
	{
		Chat chat = getChatForHashMap(map);
		chat.command = "kick";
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
