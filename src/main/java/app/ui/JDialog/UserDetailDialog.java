/*
 * An undecorated modal card that shows one user's details at the mouse position, with buttons to
 * start a chat or send a friend request. For the logged-in user it fills the card from local user
 * info and hides both buttons. For anyone else, getUserDetailWorker checks the local contacts and
 * fetches the details through an encrypted POST; its done() then stores the result in the user
 * field and fills the panel. The send and add-buddy handlers act only once that field is set.
 */
package app.ui.JDialog;

import app.App;
import app.HttpApi.HttpApi;
import app.bean.ChatUser;
import app.bean.ChatUsers;
import app.ui.componentview.UserDetailPanel;
import app.ui.jPanel.MainJFrame_MainJPanel;
import app.ui.jPanel.MainJFrame_MainJPanel_ChatListJPanel;
import app.ui.jPanel.MainJFrame_MainJPanel_LeftJPanel;
import app.ui.toast.Toast;
import app.uicommand.UiCommandManager;
import app.utils.DESUtils;
import app.utils.LogManagerControl;
import app.utils.StringUtils;
import app.telvivel.bean.Chat;
import app.telvivel.bean.ChatList;
import app.telvivel.bean.ImContact;
import app.telvivel.command.Command;
import app.telvivel.comment.ChatInit;
import app.telvivel.netty.ChatService;
import app.telvivel.observer.BaseObservable;
import app.telvivel.observer.ObserverCommand;
import app.telvivel.sqlite.dao.BaseDao;

import com.google.gson.Gson;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.json.JSONObject;

//个人详情页
public class UserDetailDialog extends JDialog {

	/**
	 * The detail fetch, if one was started; the close icon cancels it if it is still running.
	 */
	private SwingWorker worker;
	/**
	 * The shown user's id. It is compared as a string with the logged-in id and sent unchanged as
	 * SoufunNames.
	 */
	private String id;
	private UserDetailPanel content = new UserDetailPanel();
	/**
	 * Where the mouse was pressed inside the dialog, kept for dragging.
	 */
	private int x1;
	private int y1;
	/**
	 * Set only by the worker's done() when a ChatUser comes back; while it is null, the send and
	 * add-buddy handlers return at once.
	 */
	ChatUser user ;

	public UserDetailDialog(String id, MouseEvent e) {
		this.id = id;
		this.setModal(true);// 模态对话框

		// The dialog is fixed at the panel's preferred size.
		Dimension size = content.getPreferredSize();
		setSize(size);

		setMaximumSize(size);
		setMinimumSize(size);
		setPreferredSize(size);


		this.setResizable(false);
		this.getRootPane().setWindowDecorationStyle(JRootPane.NONE);
		// With no title bar, closing and moving come from closeIcon and setWindowDragged.
		this.setUndecorated(true);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);//关闭按钮点击时 dispose对话框
		add(content, BorderLayout.CENTER);
		// The dialog's top-left corner opens at the cursor's screen position.
		this.setLocation(e.getLocationOnScreen());
		initListener();
		content.addbuddy.setVisible(true);
		try {
			String meId = App.getInstance().getUserInfo().getData().getId() + "";
			// The logged-in id is turned into a string, so this branch is taken only when id is
			// that exact bare number.
			if (meId.equals(id)) {
				// This local variable is separate from the user field, which stays null here; the
				// buttons that read the field are hidden below.
				ChatUser user = new ChatUser();
				user.TrueName = App.getInstance().getUserInfo().getData().getName();
				user.LogoUrl = App.getInstance().getUserInfo().getData().getImgUrl();
				user.OrgName = App.getInstance().getUserInfo().getData().getDepartmentName();
				user.CityName = App.getInstance().getUserInfo().getData().getCity();
				content.initData(user);
				content.addbuddy.setVisible(false);
				content.send.setVisible(false);
			} else {
				worker = new getUserDetailWorker();
				worker.execute();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			worker = new getUserDetailWorker();
			worker.execute();
		}
	}

	private void initListener() {

		content.closeIcon.addMouseListener(new MouseAdapter() {//点击关闭按钮时 关闭dialog
			@Override
			public void mouseClicked(MouseEvent e) {
				// A cancelled worker still runs done(); its get() then throws
				// CancellationException, which done() catches.
				if (worker != null) {
					if (!worker.isDone() && !worker.isCancelled()) {
						worker.cancel(true);
					}
					worker = null;
				}
				UserDetailDialog.this.dispose();
			}
		});


		content.send.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Nothing to open until the details have loaded.
				if (user == null) return;
				// Same sequence as opening a chat from a search hit: save the entry, refresh, show
				// the chat list, switch to the message view, select the entry.
				UserDetailDialog.this.dispose();
				ChatList chatList = new ChatList(user);
				BaseDao.getChatDao().insertToIM(chatList);
				BaseObservable.getUIObservable().setData(ObserverCommand.Freash);
				UiCommandManager.getInstance().dealClassAndMethod(MainJFrame_MainJPanel_LeftJPanel.class , "subShowChatList" );
				UiCommandManager.getInstance().dealClassAndMethod(MainJFrame_MainJPanel.class , "subShowMessageView" );
				UiCommandManager.getInstance().dealClassAndMethod(MainJFrame_MainJPanel_ChatListJPanel.class , "selectChatlistItem" , chatList );



			}
		});

		content.addbuddy.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Nobody to add until the details have loaded.
				if (user == null) return;
				HashMap<String, String> map = new HashMap<>();
				map.put("command", "addbuddy");

				map.put("message", "我的好友");

				// The recipient is the chat prefix plus SoufunName; the command name picks the
				// Command that builds the Chat.
				map.put("msgContent", ChatInit.getQianZhui() + user.SoufunName);

				map.put("sendto", ChatInit.getQianZhui() + user.SoufunName);
				Command command = Command.getCommand(map.get("command"));

				Chat chat = command.makeChat(map);
				// 监听添加好友的返回结果

				BaseObservable
						.addInstructionHandler(chat, new BaseObservable.InstructionHandler() {
					@Override
					public void startInstruction(Chat chat) {
						// The reply message has the form "group,code". Codes 1 and 4 save the
						// contact under that group; 2 means the 300-friend limit; 3 means refusal;
						// anything else fails. Only success and a malformed reply reach dispose
						// below.
						String[] messagees = chat.message.split(",");
						if (messagees == null || messagees.length < 2) {
							Toast.showTost(500, "添加失败",
									StringUtils.getCenterPoint());
						} else {
							if ("1".equals(messagees[1])||"4".equals(messagees[1])) {
								ImContact imContact = new ImContact();
								imContact.imusername = ChatInit.getQianZhui() + user.SoufunName;
								imContact.nickname = user.TrueName;
								imContact.city = user.CityName;
								imContact.logourl = user.LogoUrl;
								imContact.truename = user.TrueName;
								imContact.contact_group_id = messagees[0];
								imContact.userid = user.SoufunId;
								Toast.showTost(500, "添加成功",
										StringUtils.getCenterPoint());
								BaseDao.getImChatDao().insertContact(imContact);
							} else if ("2".equals(messagees[1])) {
								// Unlike the other toasts, this one is placed at the dialog's
								// screen position rather than the screen centre.
								Toast.showTost(500, "添加好友人数已经达到300人上限，不能继续添加",getLocationOnScreen());
								return;
							} else if ("3".equals(messagees[1])) {
								Toast.showTost(500, "对方拒绝添加好友",
										StringUtils.getCenterPoint());
								return;
							} else if ("0".equals(messagees[1])) {
								Toast.showTost(500, "添加失败",
										StringUtils.getCenterPoint());
								return;
							} else if ("-1".equals(messagees[1])) {
								Toast.showTost(500, "添加失败",
										StringUtils.getCenterPoint());
								return;
							} else {
								Toast.showTost(500, "添加失败",
										StringUtils.getCenterPoint());
								return;
							}
						}
						UserDetailDialog.this.dispose();
					}

					@Override
					public void endInstruction(Chat chat) {
					}

				});
				// The handler is registered before the command is sent, so the reply finds it
				// waiting.
				ChatService.getInstance().sendSocketMessage(chat.getString());

			}
		});
		setWindowDragged();
	}

	/**
	 * Dragging moves the dialog by the pointer's offset from the press point: pressed at (10,5)
	 * and dragged to (30,8), it moves by (20,3).
	 */
	private void setWindowDragged() {
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				super.mousePressed(e);
				x1 = e.getX();
				y1 = e.getY();
			}
		});
		addMouseMotionListener(new MouseAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				super.mouseDragged(e);
				setLocation(getLocation().x + e.getX() - x1, getLocation().y + e.getY() - y1);
			}
		});
	}

	@Override
	public void dispose() {
		super.dispose();
		content = null;

	}
	/**
	 * The user counts as a friend when the local contact query returns at least one row.
	 */
	private boolean isMyFriend(String id){
		List<ImContact> imContacts =  BaseDao.getImChatDao().selectContact(id,null);
		if(imContacts!= null && imContacts.size()>0){
			return true;
		}
		return false;
	}
	/**
	 * Returns either a ChatUser or an error message String; done() tells the two apart by type.
	 */
	class getUserDetailWorker extends SwingWorker {

		@Override
		protected Object doInBackground() throws Exception {
			try {
				if (StringUtils.isNullOrEmpty(id)) {
					return "请求失败";
				}
				// The contact lookup needs the prefixed id, so the prefix is added if it is
				// missing. Disabling the button is passed to the event thread through invokeLater.
				if (isMyFriend(id.startsWith(ChatInit.getQianZhui()) ? id : ChatInit.getQianZhui() + id)){
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							content.addbuddy.setEnabled(false);
						}
					});
				}
				HashMap<String, String> map = new HashMap<>();
				map.put("SoufunNames", id);
				map.put("username", "demo_user");
				map.put("pwd", "YOUR_PASSWORD");
				map.put("token", App.getInstance().token);
				map.put("resourceId", App.getInstance().getUserInfo().getData().getId() + "");
				Gson gson = new Gson();
				String jsonData = gson.toJson(map);
				Map<String, String> map2 = new HashMap<String, String>();
				String regData;
				try {
					regData = DESUtils.encrypt(jsonData, "YOUR_DES_KEY");
					map2.put("OAInterEncryptPara", regData);

				} catch (Exception e2) {
					// If encryption fails, map2 stays empty and the request goes out with no
					// parameters.
					e2.printStackTrace();
				}
				String url = "https://oajk.example/platform/app/im/UserDetailsAct.do?method=getLotUserDetail";
				String result = HttpApi.postRequestByGBK(url, map2);
				JSONObject jasonObject = new JSONObject(result);
				String oaInterEncrypt = jasonObject.getString("OAInterEncrypt");
				String result_login = DESUtils.decrypt(oaInterEncrypt, "YOUR_DES_KEY");
				// 解析
				ChatUsers chatUsers = new Gson().fromJson(result_login, ChatUsers.class);
				// An IsSuccess of "0" returns the server's ErrMsg. Any exception in this block
				// ends in the generic failure string below.
				if ("0".equals(chatUsers.IsSuccess)) {
					return chatUsers.ErrMsg;
				}
				if (chatUsers.getData().size() <= 0) {
					return "请求失败";
				}
				// Only the first returned user is shown.
				ChatUser user = chatUsers.getData().get(0);
				LogManagerControl.ShowLog("个人详情页：",user.toString());
				return user;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "请求失败";
		}

		@Override
		protected void done() {
			try {
				Object obj = get();
				// Any result that is not a ChatUser, such as an error String, is shown in a
				// message box, and then the dialog closes.
				if (obj == null || !(obj instanceof ChatUser)) {
					JOptionPane.showMessageDialog(UserDetailDialog.this,obj.toString());
					UserDetailDialog.this.dispose();
				} else {
					// 设置数据
					user = (ChatUser) obj;
					content.initData(user);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
