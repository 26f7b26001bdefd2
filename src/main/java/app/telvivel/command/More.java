/*
 * Matches only the "more" command and maps it to MoreView rows; it does no socket handling, gives
 * no conversation key, and makeChat returns null, so no outgoing chat is built from it.
 */
package app.telvivel.command;

import app.telvivel.bean.Chat;
import app.telvivel.command.basechatitem.MoreView;

import java.util.HashMap;

public class More extends Command
{

	@Override
	public String getUserkey(Chat chat)
	{
		return null;
	}

	@Override
	public Command isCommand(Chat chat)
	{
		if ("more".equals(chat.command)) return this;
		return null;
	}

	@Override
	public void dealChatForSocket(Chat chat)
	{

	}

	@Override
	public Class getChatItemView(Chat chat)
	{
		return MoreView.class;
	}

	@Override
	public Chat makeChat(HashMap<String, String> map)
	{
		return null;
	}

}
