/*
 * Handles modifygroup and modifygroup_ret, shown as middle rows. dealChatForSocket takes the group
 * id from the message's first comma field and rewrites the message to say who renamed the group to
 * msgContent, naming agentname or else form.
 */
package app.telvivel.command;

import app.utils.StringUtils;
import app.telvivel.bean.Chat;

import java.util.HashMap;

public class ModifyGroup extends Command
{

	@Override
	public String getUserkey(Chat chat)
	{
		return null;
	}

	@Override
	public Command isCommand(Chat chat)
	{
		if ("modifygroup".equals(chat.command) || "modifygroup_ret".equals(chat.command)) return this;
		return null;
	}

	@Override
	public void dealChatForSocket(Chat chat)
	{
		chat.houseid = chat.message.split(",")[0];
		if (!StringUtils.isNullOrEmpty(chat.agentname))
			chat.message = StringUtils.deleteMH(chat.agentname) + "修改群名称为" + chat.msgContent;
		else
			chat.message = StringUtils.deleteMH(chat.form) + "修改群名称为" + chat.msgContent;
		// getUserkey returns null here, so user_key is set to null.
		chat.user_key = getUserkey(chat);
		chat.dealCharForSaveMessage();
	}

	@Override
	public Chat makeChat(HashMap<String, String> map)
	{
		Chat chat = getChatForHashMap(map);
		chat.command = "modifygroup";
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
