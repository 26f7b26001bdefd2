/*
 * Builds the contacts column: a search box and add-buddy label above a scrolling single-selection
 * list of Contacts. The list is filled on the event thread from the DAO's contacts, then its chat
 * groups, and is rebuilt whenever the UI observable broadcasts ObserverCommand.FreashAll.
 * Selecting a new entry sends it through UiCommandManager to subShowView on
 * MainJFrame_MainJPanel_ContactJPanel, and clicking add-buddy asks MainJFrame for
 * subShowAddBuddySearch.
 */
package app.ui.jPanel;

import app.ui.ViewConstant;
import app.ui.componentview.SearchEditText;
import app.ui.frame.MainJFrame;
import app.ui.jListjPanel.ContanctListItemJPanel;
import app.ui.widget.AddBuddyLabel;
import app.uicommand.UiCommandManager;
import app.telvivel.bean.Contacts;
import app.telvivel.bean.ImChatGroup;
import app.telvivel.bean.ImContact;
import app.telvivel.observer.BaseObservable;
import app.telvivel.observer.ObserverCommand;
import app.telvivel.sqlite.dao.BaseDao;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jb2011.lnf.beautyeye.ch4_scroll.BEScrollBarUI;

public class MainJFrame_MainJPanel_ContactListJPanel extends JPanel {

	public int w = ViewConstant.SIZE_MESSAGE_AND_ADDRESS_WIDTH;
	public int h = ViewConstant.SIZE_MESSAGE_AND_ADDRESS_HEIGHT;


	/**
	 * Last entry forwarded to the contact view; it is compared by identity so the same object is
	 * not sent twice in a row.
	 */
	Contacts contacts;

	JList<Contacts> contactList;
	DefaultListModel<Contacts> contactListModel;


	AddBuddyLabel addBuddy = new AddBuddyLabel();

	/**
	 * Order matters: initListener uses contactList and addBuddy as built by initView, and initData
	 * fills contactListModel, which initView creates.
	 */
	public MainJFrame_MainJPanel_ContactListJPanel() {

		initSelf();
		initView();
		initListener();
		initData();
	}

	private void initSelf() {

		setBackground(ViewConstant.COLOR_CHAT_LIST_ITEM_BACKGROUD);
		setBackground(Color.blue);

		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		setBorder(new EmptyBorder(0, 0, 0, 0));
	}

	private void initView() {

		SearchEditText searchTitle = new SearchEditText();

		// Setting minimum, preferred and maximum sizes to 200x22 stops the horizontal BoxLayout
		// from stretching or shrinking the search box.
		Dimension searchDimension = new Dimension(200, 22);
		searchTitle.setSize(searchDimension);
		searchTitle.setPreferredSize(searchDimension);
		searchTitle.setMaximumSize(searchDimension);
		searchTitle.setMinimumSize(searchDimension);

		JPanel titlePane = new JPanel();
		Dimension titleSize = new Dimension(w, ViewConstant.SIZE_SEARCH_HEIGHT);
		titlePane.setPreferredSize(titleSize);
		titlePane.setMaximumSize(titleSize);
		titlePane.setMinimumSize(titleSize);
		titlePane.setSize(titleSize);
		titlePane.setLayout(new BoxLayout(titlePane, BoxLayout.X_AXIS));

		titlePane.add(Box.createHorizontalStrut(10));
		titlePane.add(searchTitle);
		titlePane.add(Box.createHorizontalGlue());

		titlePane.add(addBuddy);

		add(titlePane);


		contactList = new JList<Contacts>();
		contactListModel = new DefaultListModel<>();
		contactList.setBorder(new EmptyBorder(0, 0, 0, 0));
		contactList.setModel(contactListModel);
		contactList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		contactList.setCellRenderer(new ContanctListItemJPanel());
		contactList.setBackground(ViewConstant.COLOR_CHAT_LIST_ITEM_BACKGROUD);
        contactList.setLayoutOrientation(JList.VERTICAL);

		JScrollPane messageAndAddressScrollPane = new JScrollPane(contactList);
		messageAndAddressScrollPane.setBorder(new EmptyBorder(0,0,0,0));
		messageAndAddressScrollPane.setBackground(ViewConstant.COLOR_DEFAULT_BACKGROUD);
		messageAndAddressScrollPane.setHorizontalScrollBar(null);
		messageAndAddressScrollPane.getVerticalScrollBar().setUI(new BEScrollBarUI());

		// Pinning all sizes to w x h keeps the vertical BoxLayout from resizing the list area; the
		// vertical glue added last absorbs any extra height below it.
		Dimension size = new Dimension(w, h);
		messageAndAddressScrollPane.setPreferredSize(size);
		messageAndAddressScrollPane.setMinimumSize(size);
		messageAndAddressScrollPane.setMaximumSize(size);
		messageAndAddressScrollPane.setSize(size);
		messageAndAddressScrollPane.setHorizontalScrollBar(null);
		add(messageAndAddressScrollPane);

		add(Box.createVerticalGlue());
	}

	/**
	 * The observer field is already set here because field initializers run before the constructor
	 * body.
	 */
	private void initListener() {
		//加入消息监听
		BaseObservable.getUIObservable().addObserver(observer);



		contactList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {

				// Null arrives when the selection is cleared, as when refreshList empties the
				// model. A repeat event for the same object, such as the final event after an
				// adjusting one, is dropped so subShowView runs once per new choice.
				if(contactList.getSelectedValue() == null ||
						contacts == contactList.getSelectedValue() ){
					return;
				}

				contacts = contactList.getSelectedValue();
				reFreshContanctForm( contacts);
			}
		});

		//添加好友
		addBuddy.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				Object[] objects = new Object[0];
				UiCommandManager.getInstance().dealClassAndMethod(MainJFrame.class, "subShowAddBuddySearch", objects);
			}
		});
	}

	private void initData() {
		// Posting to the event thread keeps model changes there even when the observer calls
		// initData from another thread; the DAO reads also run on that thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				//读取联系人列表
				List<Contacts> contactsList = new ArrayList<Contacts>();
				List<ImContact> contactList = BaseDao.getImChatDao().selectContact("", "");
				for (int i = 0; i < contactList.size(); i++) {
					// The second argument is "1" only for the first row of each section, so three
					// contacts and two groups give 1,0,0,1,0. Contact rows carry the IM user name
					// and city, and an empty server id.
					if (i == 0) {
						contactsList.add(new Contacts("联系人", "1", contactList.get(i).logourl, contactList.get(i).truename, contactList.get(i).imusername, "", contactList.get(i).city));
					}else{
						contactsList.add(new Contacts("联系人", "0", contactList.get(i).logourl, contactList.get(i).truename, contactList.get(i).imusername, "", contactList.get(i).city));
					}
				}

				//读取群组列表
				List<ImChatGroup> groupsList = BaseDao.getImChatDao().getListChatGroup("", "");
				// Group rows follow all contacts and carry the server id instead of a user name.
				for (int i = 0; i < groupsList.size(); i++) {
					if (i == 0) {
						contactsList.add(new Contacts("群组", "1", groupsList.get(i).logourl, groupsList.get(i).name, "", groupsList.get(i).serverid, ""));
					} else {
						contactsList.add(new Contacts("群组", "0", groupsList.get(i).logourl, groupsList.get(i).name, "", groupsList.get(i).serverid, ""));
					}
				}
				refreshList(contactsList);
			}
		});
	}

	/**
	 * Registered with the UI observable in initListener; any argument other than
	 * ObserverCommand.FreashAll is ignored.
	 */
	private Observer observer = new Observer() {
		@Override
		public void update(Observable o, Object arg) {
			if (arg instanceof ObserverCommand) {
				final ObserverCommand observerCommand = (ObserverCommand) arg;
				if (observerCommand == ObserverCommand.FreashAll) {
					initData();
				}
			}
		}
	};

	private void refreshList( List<Contacts> contactsList) {
		if(contactListModel == null ){
			return;
		}
		// Clearing comes before the null check, so a null list leaves the view empty instead of
		// showing stale rows.
		contactListModel.clear();

		if (contactsList == null) {
			return;
		}
		for(Contacts contact : contactsList){
			contactListModel.addElement(contact);
		}
	}

	/**
	 * 显示联系人或群组
	 */
	private void reFreshContanctForm(Contacts contacts) {
		UiCommandManager.getInstance().dealClassAndMethod(MainJFrame_MainJPanel_ContactJPanel.class, "subShowView", new Object[]{contacts});
	}
}
