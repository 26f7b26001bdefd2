/*
 * Left-side image row. initData replaces the popup actions with a copy-image action and runs the
 * base setup. It then embeds a ChatImagePanel in the text pane as the component attribute of an
 * inserted newline.
 */
package app.telvivel.command.basechatitem;

import app.ui.widget.ChatImagePanel;
import app.utils.StringUtils;
import app.utils.Utils;
import app.telvivel.bean.Chat;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class ChatItemLeftViewImg extends ChatItemLeftView
{
	public ChatItemLeftViewImg()
	{
	}

	public ChatItemLeftViewImg(Chat chat)
	{
		super(chat);
	}

	/**
	 * Initialized after the super constructor finishes, so it is still null during getView and
	 * initLayout.
	 */
	private ChatImagePanel imageview = new ChatImagePanel();

	@Override
	public void initData(final Chat chat)
	{
		// Clearing drops the inherited copy-text entry, so the menu offers only copying the image.
		itemLists.clear();
		itemLists.add(new Runnable()
		{
			@Override
			public String toString()
			{
				return "复制图像";
			}

			@Override
			public void run()
			{
				if (chat == null || StringUtils.isNullOrEmpty(chat.message)) return;
				Utils.setClipboardImage(imageview.getImg());
			}
		});
		super.initData(chat);
		try
		{
			StyledDocument showWindowDoc = textPane.getStyledDocument();
			SimpleAttributeSet attr = new SimpleAttributeSet();
			imageview.setChat(chat);
			StyleConstants.setComponent(attr, imageview);
			// The component attribute makes the inserted newline render as imageview; each call
			// appends another one.
			showWindowDoc.insertString(showWindowDoc.getLength(), "\n", attr);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
