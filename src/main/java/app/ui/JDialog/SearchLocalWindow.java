/*
 * Offers a modal search dialog that finds local contacts and groups matching a typed key and opens
 * a chat with the entry that is double-clicked. The constructor first registers subGetStrForSearch
 * with UiCommandManager so it can be invoked by name with a String. Each call to that method
 * cancels any running SearchLocalTask and starts a new one. The task's background query builds one
 * list of contacts followed by groups, and then, on the Swing thread, the list model's contents
 * are replaced. A double-click turns the chosen entry into a chat list record, stores it, and
 * drives the main window through observer and command calls to show and select that chat.
 */
package app.ui.JDialog;

import app.App;
import app.ui.ViewConstant;
import app.ui.componentview.SearchLocalTitleByWindow;
import app.ui.jListjPanel.SearchLocalBuddyListItemJpanel;
import app.ui.jPanel.MainJFrame_MainJPanel;
import app.ui.jPanel.MainJFrame_MainJPanel_ChatListJPanel;
import app.ui.jPanel.MainJFrame_MainJPanel_LeftJPanel;
import app.uicommand.UiCommandManager;
import app.utils.StringUtils;
import app.telvivel.bean.ChatList;
import app.telvivel.bean.Contacts;
import app.telvivel.bean.ImChatGroup;
import app.telvivel.bean.ImContact;
import app.telvivel.observer.BaseObservable;
import app.telvivel.observer.ObserverCommand;
import app.telvivel.sqlite.dao.BaseDao;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;

/**
 * 本地窗体搜索
 */
public class SearchLocalWindow extends JDialog{
	
	/**
	 * A width of 250 matches the message and address column of the main window.
	 */
	public int w=ViewConstant.SIZE_MESSAGE_AND_ADDRESS_WIDTH;// 主窗口宽
	public int h=ViewConstant.SIZE_MAIN_WINDOW_HEIGHT;// 主窗口高
	
	JScrollPane messageAndAddressScrollPane;
	
	JList<Contacts> chatList;
	JPanel rootPanel=new JPanel();
	DefaultListModel<Contacts> chatListModel;
	private SearchLocalTask searchTask;
	
	public SearchLocalWindow(JFrame fatherWindow){
		super(fatherWindow,true);
		initCommand();
		initSelf();
		initView();
		initListener();
	}
	
	/**
	 * Registers this instance under the method name subGetStrForSearch; the class array lists that
	 * method's parameter types, here a single String.
	 */
	public void initCommand(){
		HashMap<String, Class[]> allCommands = new HashMap<String, Class[]>();
		allCommands.put("subGetStrForSearch", new Class[]{String.class});
		// 添加命令处理者
		UiCommandManager.getInstance().initClassAndMethod(this, allCommands);
	}

	private void initSelf() {
		setTitle("搜索本地好友");
		setResizable(false);
		Point point=App.getInstance().getMainWindow().getLocation();
		// Places the dialog 300 px to the right of the main window's top-left corner, at the same
		// height.
		setLocation(new Point((int)point.getX()+300, (int)point.getY()));
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		Dimension size=new Dimension(w, h);
		setPreferredSize(size);
		setMinimumSize(size);
		setMaximumSize(size);
		setSize(size);
		setBackground(ViewConstant.COLOR_CHAT_LIST_ITEM_BACKGROUD);
	}
	
	private void initView(){
		rootPanel.setLayout(new BoxLayout(rootPanel, BoxLayout.Y_AXIS));
		rootPanel.setBackground(ViewConstant.COLOR_CHAT_LIST_ITEM_BACKGROUD);
		//搜索模块
		SearchLocalTitleByWindow searchTitle=new SearchLocalTitleByWindow();
		rootPanel.add(searchTitle);
		//消息View
		chatList=new JList<Contacts>();
		chatListModel = new DefaultListModel<Contacts>();
		chatList.setBorder(new EmptyBorder(0, 0, 0, 0));
		chatList.setModel(chatListModel);
		chatList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Each row is drawn by SearchLocalBuddyListItemJpanel, acting as the cell renderer.
		chatList.setCellRenderer(new SearchLocalBuddyListItemJpanel());
		chatList.setBackground(ViewConstant.COLOR_CHAT_LIST_ITEM_BACKGROUD);
		chatList.setLayoutOrientation(JList.VERTICAL);
		messageAndAddressScrollPane=new JScrollPane(chatList);
		rootPanel.add(messageAndAddressScrollPane);
		add(rootPanel);
		initStyle();
	}
	
	
	private void initStyle(){
		messageAndAddressScrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
		// The list gets the dialog height minus the 50 px search strip stacked above it in the
		// Y-axis box: 590 - 50 = 540 px.
		Dimension size=new Dimension(w, h-ViewConstant.SIZE_SEARCH_HEIGHT);
		messageAndAddressScrollPane.setPreferredSize(size);
		messageAndAddressScrollPane.setMinimumSize(size);
		messageAndAddressScrollPane.setMaximumSize(size);
		messageAndAddressScrollPane.setSize(size);
		messageAndAddressScrollPane.setBackground(ViewConstant.COLOR_DEFAULT_BACKGROUD);
	}
	
	private void initListener(){
		//添加事件
		chatList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Only double-clicks act. locationToIndex picks the row nearest the click point,
				// so a double-click below the last row selects the last row.
				if(e.getClickCount()==2){
		            int index = chatList.locationToIndex(e.getPoint());
		            chatList.setSelectedIndex(index);
		        	dispose();
		        	// The selected Contacts is copied into a new ChatList. That object is saved
		        	// with insertToIM and later passed to selectChatlistItem, so the stored record
		        	// is the one selected in the chat list panel.
		        	ChatList chatListNew=new ChatList(chatList.getSelectedValue());
		        	BaseDao.getChatDao().insertToIM(chatListNew);
		        	//首先改变数据库，然后改变界面消息标题view
		        	BaseObservable.getUIObservable().setData(ObserverCommand.Freash);
					// The three UI calls run in this order: show the chat list in the left panel,
					// switch the main panel to its message view, then select the new entry.
					UiCommandManager.getInstance().dealClassAndMethod(MainJFrame_MainJPanel_LeftJPanel.class, "subShowChatList", new Object[] {});
					//将主窗体消息界面显示
					UiCommandManager.getInstance().dealClassAndMethod(MainJFrame_MainJPanel.class, "subShowMessageView", new Object[] {});
					//然后条用chatListJpanel刷新事件点击
					UiCommandManager.getInstance().dealClassAndMethod(MainJFrame_MainJPanel_ChatListJPanel.class, "selectChatlistItem", new Object[] {chatListNew});
		        }
			}
		});
	}
	
	/**
	 * Runs the database search off the Swing event thread in doInBackground and applies the
	 * results in done, which Swing runs on the event thread.
	 */
	class SearchLocalTask extends SwingWorker<List<Contacts>, Void>{
		
		private String key;
		
		public SearchLocalTask(String key){
			this.key=key;
		}

		@Override
		protected List<Contacts> doInBackground() throws Exception {
			// A null or empty key yields null, but subGetStrForSearch never starts a task for such
			// a key.
			if(StringUtils.isNullOrEmpty(key)) {
				return null;
			}
			List<Contacts> contactsList=new ArrayList<Contacts>();
			//只查找朋友的相关信息片段
			List<ImContact> contactList=BaseDao.getImChatDao().searchImcontact(key.trim());
			for(int i=0;i<contactList.size();i++){
				// The first contact gets "1" as the second Contacts argument and later contacts
				// get "0". The group loop does the same, so two contacts and one group give 1, 0,
				// 1.
				if(i==0){
					contactsList.add(new Contacts("联系人", "1", contactList.get(i).logourl, contactList.get(i).truename, contactList.get(i).imusername, "", contactList.get(i).city));
				}else{
					contactsList.add(new Contacts("联系人", "0", contactList.get(i).logourl, contactList.get(i).truename, contactList.get(i).imusername, "", contactList.get(i).city));
				}
				
			}
			//只查找群组的相关信息片段
			List<ImChatGroup> groupsList=BaseDao.getImChatDao().getListChatGroup("", key.trim());
			for(int i=0;i<groupsList.size();i++){
				if(i==0){
					contactsList.add(new Contacts("群组","1",groupsList.get(i).logourl, groupsList.get(i).name, "", groupsList.get(i).serverid, ""));
				}else{
					contactsList.add(new Contacts("群组","0",groupsList.get(i).logourl, groupsList.get(i).name, "", groupsList.get(i).serverid, ""));
				}
			}
			return contactsList;
		}
		
		@Override
		protected void done() {
			// cancel(false) lets the superseded query run to its end; this check is what drops its
			// result.
			if(isCancelled()) {
				return;
			}
			try {
				List<Contacts> imContacts =get();
				refreshList(imContacts);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Replaces the model contents with the given entries in order, contacts first and then groups,
	 * as the task built them.
	 */
	private void refreshList(List<Contacts> imContacts) {
		chatListModel.clear();
		if(chatList == null) {
			return;
		}
		for(Contacts imContact : imContacts) {
			chatListModel.addElement(imContact);
		}
	}
	
	public void subGetStrForSearch(String key){
		// A newer key replaces the search still running, so its results cannot come last.
		if(searchTask != null) {
			searchTask.cancel(false);
		}
		// A null or empty key clears the list at once, with no background work.
		if(StringUtils.isNullOrEmpty(key)) {
			chatListModel.clear();
			return;
		}
		searchTask=new SearchLocalTask(key);
		searchTask.execute();
	}

}
