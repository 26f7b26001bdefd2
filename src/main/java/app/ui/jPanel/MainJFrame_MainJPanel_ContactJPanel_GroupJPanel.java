/*
 * Group detail view with a paged member grid. subShowView stores the group Contacts, resets to
 * page 1, titles the panel with the group name and cached member count, and asks the server for
 * one page of members over the socket. The reply handler reads the total count, parses the tab-
 * and comma-separated member list into membersList and updates the paging buttons. It then
 * rebuilds the grid of GroupMemberHolder tiles on the Swing event thread. The previous and next
 * buttons move searchIndex within the page range and request again; the chat button opens the
 * group conversation the same way the friend panel does.
 */
package app.ui.jPanel;

import app.ui.JDialog.UserDetailDialog;
import app.ui.ViewConstant;
import app.ui.componentview.ContactMainTitle;
import app.ui.widget.ImageJpanelNew;
import app.uicommand.UiCommandManager;
import app.utils.StringUtils;
import app.dalbeTor.ImageLoaderForPanelNew;
import app.dalbeTor.OsCache;
import app.telvivel.bean.Chat;
import app.telvivel.bean.ChatList;
import app.telvivel.bean.Contacts;
import app.telvivel.bean.ImChatGroup;
import app.telvivel.bean.ImChatGroupMember;
import app.telvivel.command.Command;
import app.telvivel.netty.ChatService;
import app.telvivel.observer.BaseObservable;
import app.telvivel.observer.ObserverCommand;
import app.telvivel.sqlite.dao.BaseDao;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:群聊面板
 */
public class MainJFrame_MainJPanel_ContactJPanel_GroupJPanel extends JPanel {
	
	private ContactMainTitle title = new ContactMainTitle();
	private JPanel content = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 3));
	private JButton goGroupChatButton = new JButton("进入聊天");
	
	private JPanel pagePanel = new JPanel();
	/**
	 * 1-based page number sent with each request; subShowView resets it to 1.
	 */
	private int searchIndex = 1;

	/**
	 * Members per requested page, and also the divisor for the page count.
	 */
	private static final int PAGE_CAPACITY = 24;
	/** 成员总数 */
	private int AllMemeberCount;
	
	private JButton prePage = new JButton("上一页");
	private JButton nextPage = new JButton("下一页");
	private JButton goPage = new JButton("跳转");
	private JLabel currentPage = new JLabel("当前第:1页，共1页");
	private JTextField goPageField = new JTextField();
	
	/**
	 * Filled by the socket reply handler and read by reflashContent; cleared at the start of each
	 * request.
	 */
	private List<ImChatGroupMember> membersList = new ArrayList<ImChatGroupMember>(20);
	
	
	
	public int w = 539;
	public int h = ViewConstant.SIZE_MAIN_WINDOW_HEIGHT;
	
	private Color sendDefault = new Color(53, 199, 53);
	
	
	private Contacts contacts;
	
	public MainJFrame_MainJPanel_ContactJPanel_GroupJPanel() {
		initCommand();
		// One column whose cells grow to fill the panel width.
		setLayout(new MigLayout("insets 0", "[center,grow,fill]", "[top]"));
		

		initView();
	}

	private void initCommand() {
		HashMap<String, Class[]> map = new HashMap<String, Class[]>();
		map.put("subShowView", new Class[] { Contacts.class});

		UiCommandManager.getInstance().initClassAndMethod(this, map);

	}

	private void initListener() {

		goGroupChatButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Relies on subShowView having stored a contact; the steps match the friend panel:
				// store the entry, broadcast Freash, show the chat list and message view, then
				// select the new entry.
				ChatList chatList = new ChatList(contacts);
				
				BaseDao.getChatDao().insertToIM(chatList);
				
				BaseObservable.getUIObservable().setData(ObserverCommand.Freash);
				
				
				UiCommandManager.getInstance().dealClassAndMethod(MainJFrame_MainJPanel_LeftJPanel.class, "subShowChatList",
						new Object[]{});
				
				
				UiCommandManager.getInstance().dealClassAndMethod(MainJFrame_MainJPanel.class, "subShowMessageView",
						new Object[]{});
				
				UiCommandManager.getInstance().dealClassAndMethod(MainJFrame_MainJPanel_ChatListJPanel.class, "selectChatlistItem",
						new Object[]{chatList});
				
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				goGroupChatButton.setBackground(ViewConstant.COLOR_SEND_BUTTON_FOCUS_BACKGROUD);
			}

			@Override
			public void mouseExited(MouseEvent e) {
				goGroupChatButton.setBackground(sendDefault);
			}
		});

	
		prePage.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				
				// Moves back only from page 2 or later; button states are refreshed before the new
				// page is requested.
				if (searchIndex > 1) {
					searchIndex -- ;
					reflashPageCompentStatus();
					SendSocketMessage();
					
				}
			}
		});
		
		nextPage.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The page count rounds up: 50 members at 24 per page gives ceil(2.08) = 3, so
				// pages 1 to 3 are reachable; with a total of 0 the count is 0 and next never
				// advances.
				int page = (int) Math.ceil(AllMemeberCount/(float)PAGE_CAPACITY); 
				if (searchIndex < page) {
					searchIndex ++;
					reflashPageCompentStatus();
					SendSocketMessage();
					
				}
			}
		});
		
		
	}

	

	private void initSize() {
		// The whole panel is pinned to 539 wide by the main window height.
		Dimension dm = new Dimension(w, h);
		setPreferredSize(dm);
		setSize(dm);
		setMaximumSize(dm);
		setMinimumSize(dm);

		
		Dimension sendsize = new Dimension(170, 35);
		sendsize.setSize(sendsize);
		goGroupChatButton.setPreferredSize(sendsize);
		goGroupChatButton.setMaximumSize(sendsize);
		goGroupChatButton.setMinimumSize(sendsize);
		
		
		Dimension pageDm = new Dimension(30, 20);
		
		goPageField.setPreferredSize(pageDm);
		goPageField.setSize(pageDm);
		goPageField.setMaximumSize(pageDm);
		goPageField.setMinimumSize(pageDm);
		

	}

	private void initStyle() {
		currentPage.setForeground(Color.gray);
		
		goGroupChatButton.setBackground(sendDefault);
		goGroupChatButton.setForeground(Color.gray);
		this.setBackground(ViewConstant.COLOR_DEFAULT_BACKGROUD);
		content.setBackground(ViewConstant.COLOR_DEFAULT_BACKGROUD);
		
		pagePanel.setBackground(ViewConstant.COLOR_DEFAULT_BACKGROUD);
	}

	private void initView() {
		initSize();
		
		
		// The title and paging row are forced to the full panel width; the member grid is 510
		// wide, indented 15, and takes the leftover vertical space.
		this.add(title, "al left,gapleft 0,gaptop 0,w "+w+"!,wrap");
		this.add(content, "gapleft 15,w 510!,growy,pushy,wrap");
		
		
		pagePanel.setLayout(new BoxLayout(pagePanel, BoxLayout.X_AXIS));
		// Fixed struts at both ends with glue between them push previous to the left and next to
		// the right.
		pagePanel.add(Box.createHorizontalStrut(80));
		pagePanel.add(prePage);
		pagePanel.add(Box.createHorizontalGlue());
		pagePanel.add(nextPage);
		pagePanel.add(Box.createHorizontalStrut(80));
		this.add(pagePanel,  "w "+w+"!,wrap");
		this.add(goGroupChatButton, "wrap");
	
	
		// Styling and listeners are applied after the widgets are added.
		initStyle();
		initListener();
	}

	private void SendSocketMessage(){
		// Clearing before the request makes the reply's members replace the previous page rather
		// than append to it.
		membersList.clear();
		
		HashMap<String, String>  map = new HashMap<>();
		// msgContent carries the group's houseid and message carries capacity and page, for
		// example 24,2 for the second page.
		map.put("msgContent", contacts.houseid);
		map.put("message", PAGE_CAPACITY+","+searchIndex);
		Command command = Command.getCommand("getgroupuserlistpaging");
		Chat chat = command.makeChat(map);
		
		// 在接入的时候, 添加一个回调监听
		BaseObservable.addTeShuInstructionHandler(chat.command,
				new BaseObservable.TeShuInstructionHandler() {

					// Receives the raw reply; a null or empty reply is ignored.
					public void startInstruction(String json) {
						if (!StringUtils.isNullOrEmpty(json)) {
						
							JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject(json);
								try {
									// total arrives as a string; if it is missing or not a number,
									// the exception is printed, the old count stays, and member
									// parsing continues.
									AllMemeberCount = Integer.parseInt(jsonObject.getString("total"));
									reflashPageCompentStatus();
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								final Chat chat = new Chat(json);
								String messageBody = chat.message;
									// Members are tab-separated and each member's fields are
									// comma-separated; an empty first entry, as an empty body
									// gives, ends handling without rebuilding the grid.
									String [] strings = messageBody.split("\t");
									if (strings.length<=0||StringUtils.isNullOrEmpty(strings[0])) {
										return;
									}
									for (int i = 0;i < strings.length; i++) {
										String[] userinfo = strings[i].split(",");
										if (null != userinfo && userinfo.length > 0) {
											ImChatGroupMember member = new ImChatGroupMember();
											if (userinfo.length>=1) {
												String yycode = userinfo[0];
												member.truename = yycode;
												// userid is the text after the first colon of field
												// 0, or all of field 0: ab:17 gives 17, while ab
												// gives ab.
												String userid = yycode.contains(":")?yycode.substring(yycode.indexOf(":")+1):yycode;
												member.userid = userid;
											}
											// With three or more fields the third becomes both
											// nickname and display name, replacing field 0 as
											// truename, and field 0 becomes imusername.
											if (userinfo.length>= 3) {
												member.nickname = userinfo[2];// 昵称
												member.imusername = userinfo[0];// 用户名
												member.truename = userinfo[2];
											}
											// A fourth field is taken as the avatar URL.
											if (userinfo.length>= 4) {
												member.logourl = userinfo[3];// 头像
											}
											membersList.add(member);
										}
										
									}
								
								// The grid is rebuilt on the Swing event thread from the filled
								// membersList.
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										reflashContent();
								    }});
								
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();;
							}
						}
					}
					public void endInstruction(String json) {
					}
				});
		// The handler is registered under chat.command before sending, so it is in place when the
		// reply comes back.
		ChatService.getInstance().sendSocketMessage(chat.getString());
	
	}
	
	
	private void reflashPageCompentStatus(){
		prePage.setEnabled(true);
		nextPage.setEnabled(true);
		// Same rounded-up page count as the next button uses.
		int page = (int) Math.ceil(AllMemeberCount/(float)PAGE_CAPACITY); 
		
		// Previous is off on page 1 and next is off on the last page, so with a single page both
		// are off.
		if (searchIndex<=1) {
			prePage.setEnabled(false);
		} 
		if (searchIndex >= page) {
			nextPage.setEnabled(false);
		} 
		
		// Produces text such as 当前第:2页，共:3页 for the currentPage label.
		StringBuilder builder = new StringBuilder("当前第:");
		builder.append(searchIndex).append("页，共:").append(page).append("页");
		currentPage.setText(builder.toString());
	} 
	
	private void reflashContent(){
		// Old tiles are dropped, then one GroupMemberHolder per member is added in list order.
		content.removeAll();
		content.updateUI();
		content.repaint();

		for (ImChatGroupMember member :membersList) {
			GroupMemberHolder holder = new GroupMemberHolder();
			content.add(holder);
			holder.initData(member);
		}
	
	} 
	
	

	
	/**
	 * A 70 by 110 tile showing one member's avatar above the name; clicking it opens
	 * UserDetailDialog for that member's userid.
	 */
	public  class GroupMemberHolder extends JPanel {

		JLabel name = new JLabel();
		ImageJpanelNew icon = new ImageJpanelNew();
		
		int w = 70;
		int h = 110;

		public GroupMemberHolder() {
			setLayout(new MigLayout("insets 5", "[center]", "center"));
			setBackground(new Color(239, 239, 239));
			
			initView();
		}
		
		private void initSize() {
			Dimension dm = new Dimension(w, h);
			setPreferredSize(dm);
			setSize(dm);
			
			
			Dimension dm2 = new Dimension(64, 64);
			icon.setPreferredSize(dm2);
			icon.setSize(dm2);
		}

		
		private void initView() {
			initSize();
			
			this.add(icon, "wrap");
			this.add(name, "gaptop 5");
			initListener();
		}

		// 加载群成员详情
		public void initData(final ImChatGroupMember  imChatGroupMember) {
			// A null member leaves the tile empty and without a click listener.
			if (imChatGroupMember==null) {
				return;
			}
			
			if (!StringUtils.isNullOrEmpty(imChatGroupMember.truename)) {
				name.setText(imChatGroupMember.truename);
			}else{
				name.setText(null);
			}
			
			try {
				
				// The avatar is drawn at 64 by 64 with the default picture supplied; a failure is
				// printed and the name stays.
				new ImageLoaderForPanelNew().setDefaultImage("icon_chat_default120.png", 64, 64)
				.display(icon, imChatGroupMember.logourl);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			
			// Each call adds another listener; reflashContent calls initData once per new tile.
			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					UserDetailDialog dialog = new UserDetailDialog(imChatGroupMember.userid, e);
					dialog.setVisible(true);
					
				
				}
			});
		}
		
		private void initListener() {
		

		}
	}
	

	// 加载群组详情及成员列表
	public void subShowView(Contacts contacts) {
		// contacts is stored even when null; then old tiles are removed and paging restarts at
		// page 1.
		this.contacts = contacts;

		content.removeAll();
		
		searchIndex = 1;
		if (contacts!=null) {
			// Cached group info supplies the member count for the title, so a group named Team
			// with 12 members shows Team(12人); without a cache entry only the name is shown.
			ImChatGroup groupInfo= OsCache.getOSCacheInstance().getChatGroupCache(contacts.houseid);
			if (groupInfo!=null) {
				title.titleJLabel.setText(contacts.name+"("+groupInfo.count+"人)");
			}else{
				title.titleJLabel.setText(contacts.name);
			}
			// Requests page 1; a null contact sends no request.
			SendSocketMessage();
		}
	
		
	}
	

}
