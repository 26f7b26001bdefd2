/*
 * Right-side text row that writes the user's own message into the text pane, turning bracketed
 * emoji codes into icons and keeping the surrounding text.
 */
package app.telvivel.command.basechatitem;

import app.ui.widget.emoji.EmojiUtils;
import app.utils.StringUtils;
import app.telvivel.bean.Chat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.StyledDocument;

public class ChatItemRightViewChat extends ChatItemRightView
{

	public ChatItemRightViewChat()
	{

	}

	public ChatItemRightViewChat(Chat chat)
	{
		super(chat);
	}

	@Override
	public void initData(Chat chat)
	{
		// super sets mChat, the popup listener, the avatar and the user's name before the text is
		// written.
		super.initData(chat);
		if (chat == null || StringUtils.isNullOrEmpty(chat.message)) return;
		try
		{
			StyledDocument doc = textPane.getStyledDocument();

			int end = 0;
			// One to three word characters, '|' or CJK ideographs inside brackets. Example:
			// "[ok]!" inserts the "[ok]" icon and then "!".
			Pattern pattern = Pattern.compile("\\[[\\w|\\u4e00-\\u9fa5]{1,3}\\]");
			Matcher matcher = pattern.matcher(chat.message);
			while (matcher.find())
			{
				int s = matcher.start();
				// Text before this match is inserted first, so icons and text keep their order.
				if (end < s)
				{
					doc.insertString(doc.getLength(), chat.message.substring(end, s), null);
				}
				end = matcher.end();
				String group = matcher.group();
				EmojiUtils.insertIconToJtextPane(textPane, group);
			}

			// Remaining text after the last code, or the full message when no code matched.
			if (end < chat.message.length())
			{
				doc.insertString(doc.getLength(), chat.message.substring(end), null);
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
