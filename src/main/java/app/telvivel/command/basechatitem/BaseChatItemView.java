/*
 * Base Swing panel for one chat row. The constructor creates the shared widgets and calls init,
 * which asks the subclass for its content component through getView. It then calls the subclass's
 * initLayout and attaches the avatar click listener. initData is called afterwards to fill the
 * row. Subclasses share itemLists, the right-click actions, which start with a copy-text entry.
 */
package app.telvivel.command.basechatitem;

import app.ui.JDialog.UserDetailDialog;
import app.ui.JPopup.ChatItemRightClickPopup;
import app.ui.ViewConstant;
import app.ui.widget.ImageJpanelNew;
import app.ui.widget.RTextPane;
import app.utils.StringUtils;
import app.utils.Utils;
import app.telvivel.bean.Chat;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class BaseChatItemView extends JPanel
{
	public ImageJpanelNew headerIcon;
	public JLabel sendFail;
	public JPanel sendFailJpanel;
	public JLabel name;
	public RTextPane textPane;
	public JComponent content;
	public Chat mChat;

	/**
	 * Each entry's toString gives its label and run performs it; the list object is passed to
	 * ChatItemRightClickPopup.
	 */
	protected ArrayList<Runnable> itemLists = new ArrayList<Runnable>();

	/**
	 * mChat stays null until initData sets it, so the listeners below return early when there is
	 * no chat.
	 */
	public BaseChatItemView()
	{
		this(null);
	}

	public abstract JComponent getView();

	/**
	 * Order matters: the widgets exist before init because subclass getView methods configure
	 * textPane. Because this runs before any subclass field initializers, those fields are still
	 * unset inside getView and initLayout.
	 */
	public BaseChatItemView(Chat chat)
	{
		headerIcon = new ImageJpanelNew();
		sendFail = new JLabel();
		name = new JLabel();
		textPane = new RTextPane();
		mChat = chat;
		setOpaque(false);
		setBackground(ViewConstant.COLOR_DEFAULT_BACKGROUD);
		setMinimumSize(new Dimension(100, 32));
		init();
		initLayout();
		initListener();
	}

	private final void init()
	{
		content = getView();
		sendFailJpanel = new JPanel();
		sendFailJpanel.setBackground(ViewConstant.COLOR_DEFAULT_BACKGROUD);
		sendFailJpanel.setLayout(new BoxLayout(sendFailJpanel, BoxLayout.Y_AXIS));
		sendFailJpanel.add(Box.createVerticalGlue());
		sendFailJpanel.add(sendFail);
		sendFailJpanel.add(Box.createVerticalGlue());
		setCompoentSizeAndBack(headerIcon, new Dimension(32, 32));
		itemLists.add(new Runnable()
		{
			@Override
			public String toString()
			{
				return "复制";
			}

			@Override
			public void run()
			{
				// Copies only when there is a chat with a non-empty message.
				if (mChat == null || StringUtils.isNullOrEmpty(mChat.message)) return;
				Utils.setClipboardText(mChat.message);
			}
		});
	}

	public abstract void initData(Chat chat);

	public abstract void initLayout();

	/**
	 * Pins preferred, minimum and maximum to one size so the layout cannot stretch or shrink the
	 * component; headerIcon is fixed at 32x32 this way.
	 */
	protected void setCompoentSizeAndBack(JComponent component, Dimension size)
	{
		component.setBackground(ViewConstant.COLOR_DEFAULT_BACKGROUD);
		component.setPreferredSize(size);
		component.setMaximumSize(size);
		component.setMinimumSize(size);
		component.setSize(size);
	}

	protected void initListener()
	{
		headerIcon.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// Opens the user detail dialog for the sender, passing form through deleteMH;
				// ignored when there is no chat or sender.
				if (mChat == null || StringUtils.isNullOrEmpty(mChat.form)) return;
				UserDetailDialog dialog = new UserDetailDialog(StringUtils.deleteMH(mChat.form), e);
				dialog.setVisible(true);
			}
		});
	}

	/**
	 * Adds a new listener on each call, so repeated initData calls stack popup handlers. It goes on
	 * the text pane, or on content in a row that does not lay the text pane out.
	 */
	protected void initPopupMenuListener(final ArrayList<Runnable> list)
	{
		if (textPane == null) return;
		final JComponent target = textPane.getParent() != null ? textPane : content;
		target.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// The same check runs on clicked, pressed and released, because platforms differ
				// in which mouse event reports isPopupTrigger.
				if (e.isPopupTrigger())
				{
					ChatItemRightClickPopup menu = new ChatItemRightClickPopup(list);
					menu.show(target, e.getX(), e.getY());
				}
			}

			@Override
			public void mousePressed(MouseEvent e)
			{
				if (e.isPopupTrigger())
				{
					ChatItemRightClickPopup menu = new ChatItemRightClickPopup(list);
					menu.show(target, e.getX(), e.getY());
				}
			}

			@Override
			public void mouseReleased(MouseEvent e)
			{
				if (e.isPopupTrigger())
				{
					ChatItemRightClickPopup menu = new ChatItemRightClickPopup(list);
					menu.show(target, e.getX(), e.getY());
				}
			}
		});
	}
}
