/*
 * Friend detail view: a registered subShowView command fills the name label and avatar from a
 * Contacts object and keeps that object in a field. Clicking the button stores a ChatList entry
 * for the contact through the chat DAO and broadcasts a Freash refresh. Through UiCommandManager
 * it then switches the left panel to the chat list and the main panel to the message view, and
 * selects the new entry. Construction order matters: the command is registered and the layout set,
 * then the widgets are sized before being added in one centered column.
 */
package app.ui.jPanel;

import app.ui.ViewConstant;
import app.ui.componentview.ContactMainTitle;
import app.ui.widget.ImageJpanelNew;
import app.uicommand.UiCommandManager;
import app.utils.StringUtils;
import app.dalbeTor.ImageLoaderForPanelNew;
import app.telvivel.bean.ChatList;
import app.telvivel.bean.Contacts;
import app.telvivel.observer.BaseObservable;
import app.telvivel.observer.ObserverCommand;
import app.telvivel.sqlite.dao.BaseDao;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * 好友详情面板
 */
public class MainJFrame_MainJPanel_ContactJPanel_ContactJPanel extends JPanel {

	public int w = ViewConstant.SIZE_CHAT_WINDOW_WIDTH;
	public int h = ViewConstant.SIZE_MAIN_WINDOW_HEIGHT;

	private JLabel name = new JLabel();
	private ImageJpanelNew icon = new ImageJpanelNew();
	private JLabel mark = new JLabel();
	private JButton send = new JButton("进入聊天");
	/**
	 * Resting green of the send button; mouseExited restores it after the hover colour.
	 */
	private Color sendDefault = new Color(53, 199, 53);
	
	private ContactMainTitle mainTitle = new ContactMainTitle();
	
	private Contacts contacts;
	
	

	public MainJFrame_MainJPanel_ContactJPanel_ContactJPanel() {
		initCommand();
		initSelf();
		initView();
	}

	private void initCommand() {
		HashMap<String, Class[]> map = new HashMap<String, Class[]>();
		map.put("subShowView", new Class[] { Contacts.class});

		UiCommandManager.getInstance().initClassAndMethod(this, map);

	}

	private void initSelf() {
		// One centered column; each add below ends with wrap, so widgets stack top to bottom with
		// the given gaps.
		setLayout(new MigLayout("insets 0", "[center]", "[top]"));
		setBackground(ViewConstant.COLOR_DEFAULT_BACKGROUD);
	}

	
	

	private void initView() {
		this.initSize();
		
		
		
		this.add(mainTitle, "gaptop 0,gapleft 0,wrap");
		
		this.add(icon, "gaptop 70,wrap");
		this.add(name, "gaptop 20,wrap");
		this.add(mark, "gaptop 20,wrap");
		this.add(send, "gaptop 100,wrap");
		
		

		this.initListener();
	}

	private void initSize() {
		// Minimum, maximum, preferred and current size are all pinned so the layout cannot stretch
		// the avatar.
		Dimension iconSize = new Dimension(ViewConstant.SIZE_PIC_USER_DETAIL_ICON, ViewConstant.SIZE_PIC_USER_DETAIL_ICON);
		icon.setPreferredSize(iconSize);
		icon.setMaximumSize(iconSize);
		icon.setMinimumSize(iconSize);
		icon.setSize(iconSize);

		// The button is pinned to 170 by 35 the same way.
		Dimension sendDm = new Dimension(170, 35);
		send.setPreferredSize(sendDm);
		send.setSize(sendDm);
		send.setMaximumSize(sendDm);
		send.setMinimumSize(sendDm);
		send.setBackground(sendDefault);
		send.setForeground(Color.gray);

		name.setFont(new Font("宋体", Font.BOLD, 24));

	}

	
	private void initListener() {
		send.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The click does nothing until subShowView has received a non-null contact.
				if (contacts!=null) {
					ChatList chatlist = new ChatList(contacts);
					
					// The entry is stored first, then observers are told to refresh, then the left
					// list, main view and selection are switched in that order, with the new
					// ChatList passed as the item to select.
					BaseDao.getChatDao().insertToIM(chatlist);
					BaseObservable.getUIObservable().setData(ObserverCommand.Freash);
					
					
					UiCommandManager.getInstance().dealClassAndMethod(MainJFrame_MainJPanel_LeftJPanel.class, "subShowChatList",
							new Object[]{});
					
					
					UiCommandManager.getInstance().dealClassAndMethod(MainJFrame_MainJPanel.class, "subShowMessageView",
							new Object[]{});
					
					UiCommandManager.getInstance().dealClassAndMethod(MainJFrame_MainJPanel_ChatListJPanel.class, "selectChatlistItem",
							new Object[]{chatlist});
				}
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				send.setBackground(ViewConstant.COLOR_SEND_BUTTON_FOCUS_BACKGROUD);
			}

			@Override
			public void mouseExited(MouseEvent e) {
				send.setBackground(sendDefault);
			}
		});

	}

	// 加载好友详情
	public void subShowView(Contacts contacts) {
		// A null contact leaves the previously shown contact and text in place.
		if (contacts==null) {
			return;
		}
		this.contacts = contacts;

		if (!StringUtils.isNullOrEmpty(contacts.name)) {
			name.setText(contacts.name);
		}else{
			// Clearing with null keeps a previous contact's name from staying on screen when this
			// one has none.
			name.setText(null);
		}
		try {
			
			// The loader is given a default picture at the detail-icon size before it displays
			// contacts.icon in the icon panel; exceptions are printed so that a failed image does
			// not undo the name update.
			new ImageLoaderForPanelNew().setDefaultImage("icon_chat_default120.png", ViewConstant.SIZE_PIC_USER_DETAIL_ICON, ViewConstant.SIZE_PIC_USER_DETAIL_ICON)
			.display(icon, contacts.icon);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

}
