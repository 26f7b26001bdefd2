/*
 * Keeps one chat connection alive. A background HTTP call fetches the socket URL and public key,
 * then a NettyClient opens the websocket with those values as headers, and each disconnect leads
 * to a timed retry. The shared count of failures in a row sets the retry delay and goes back to 0
 * on each connect. socketRunTime decides whether a retry reuses the last dispatch answer or asks
 * dispatch again. Incoming chats are screened for breaks, notices and repeats before they are
 * stored and passed to observers and commands.
 */
package app.telvivel.netty;

import app.App;
import app.HttpApi.HttpApi;
import app.bean.ChatLoginInfo;
import app.ui.frame.MainJFrame;
import app.uicommand.UiCommandManager;
import app.utils.Constant;
import app.utils.LogManagerControl;
import app.utils.StringUtils;
import app.utils.Utils;
import app.telvivel.bean.Chat;
import app.telvivel.command.Command;
import app.telvivel.comment.ChatInit;
import app.telvivel.observer.BaseObservable;
import app.telvivel.sqlite.dao.BaseDao;

import com.google.gson.Gson;

import java.awt.EventQueue;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class ChatService {
	private static ChatService chatservice;

	private NettyClient nettyClient;
	
	private ChatLoginInfo chatLoginInfo;

	/**
	 * Failures in a row, from both dispatch and socket; it rises on each failure, is reset to 0 in
	 * onConnect and sets the delay in onErrorDisconnect.
	 */
	private volatile int count = 0;
	
	/**
	 * Time in ms of the last successful connect; while it is still 0, the 12-hour test in
	 * onErrorDisconnect is always true, so a retry goes back to dispatch.
	 */
	private long socketRunTime;

	/**
	 * Recent incoming chats, used to drop repeats by messageid.
	 */
	private Queue<Chat> mQueue = new LinkedList<>();
	
	public static ChatService getInstance() {
		if (chatservice == null) {
			chatservice = new ChatService();
		}
		return chatservice;
	}
	
	public void startSocket() {
		LoginChatTask loginChatTask = new LoginChatTask();
		loginChatTask.execute();
	}

	 /**
	  * Posts the login form to the dispatch endpoint off the Swing thread, then on the Swing
	  * thread either opens the socket or schedules another dispatch.
	  */
	 class LoginChatTask extends SwingWorker<ChatLoginInfo, Void> {

		@Override
		protected ChatLoginInfo doInBackground() throws Exception {
			HashMap<String, String> map = new HashMap<>();
			map.put("imei", Utils.getIpConfig());
			map.put("os", ChatInit.getClientType());
			map.put("agentid", String.valueOf(App.getInstance().getUserInfo().getData().getId()));
			map.put("username", ChatInit.getImusername());
			map.put("password", "");
			map.put("city", App.getInstance().getUserInfo().getData().getCity());
			map.put("verifycode", "");
			map.put("usertype", ChatInit.getUserType());
			map.put("clienttype", ChatInit.getClientType());
			map.put("nickname", App.getInstance().getUserInfo().getData().getName());
			map.put("version", Constant.version);
			String url_login = "http://im-dispatch.example/HttpConnection";
			String result_login = HttpApi.postRequest(url_login, map);
			LogManagerControl.ShowLog("首次获取IM调度接口--", result_login);
			return new Gson().fromJson(result_login, ChatLoginInfo.class);
		}

		@Override
		protected void done() {
			super.done();
			try {
				chatLoginInfo = get();
				// A missing reply, a reply without wsurl or a logged-out user counts as a failure;
				// this dispatch retry always waits 3 s, whatever count is.
				if (chatLoginInfo == null || StringUtils.isNullOrEmpty(chatLoginInfo.wsurl) ||App.getInstance().getUserInfo()==null) {
					count = count + 1;
					reStartDiaoDu(3);
				} else {
					startSocketConnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
				count = count + 1;
				reStartDiaoDu(3);
			}
		}
	}

	private void reStartDiaoDu(int delayed) {
		LogManagerControl.ShowLog("重新获取IM调度接口--", delayed + "");
		// delayed秒后重新请求调度接口
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				startSocket();
				// Cancelling inside the task ends this Timer's thread after its single run.
				timer.cancel();
			}
		}, delayed * 1000);
	}

	private void reStartSocketConnect(int delayed) {
		LogManagerControl.ShowLog("重新进行socket的长连接--", delayed + "");
		// delayed秒后在界面线程中重新建立socket长连接
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				// The reconnect runs on the Swing thread, the same thread LoginChatTask.done uses
				// to reach startSocketConnect.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						startSocketConnect();
						timer.cancel();
					}
				});
			}
		}, delayed * 1000);
	}

	private void onErrorDisconnect() {
		// Delay from count: 1 to 3 failures wait 3 s, 4 to 13 wait 5 s, more wait 6 s; for example
		// the 5th failure in a row waits 5 s.
		int delayed = 0;
		if (count <= 3) {
			delayed = 3;
		} else if (count <= 13) {
			delayed = 5;
		} else {
			delayed = 6;
		}
		//socket链接超过12小时，要重新触发调度
		if(System.currentTimeMillis()-socketRunTime>1000*60*720){
			reStartDiaoDu(delayed);
		}else{
			reStartSocketConnect(delayed);
		}
	}

	private void startSocketConnect() {
		LogManagerControl.ShowLog("首次进行socket的长连接--", "");
		HashMap<String, String> hashMap = new HashMap<>();
		try {
			hashMap.put("imeinew", Utils.getIpConfig());
			// City and username are URL-encoded as UTF-8, and the dispatch public key travels as
			// the Sec-WebSocket-Protocol header.
			hashMap.put("city", URLEncoder.encode(App.getInstance().getUserInfo().getData().getCity(), "UTF-8"));
			hashMap.put("Sec-WebSocket-Protocol", chatLoginInfo.publickey);
			hashMap.put("username", URLEncoder.encode(ChatInit.getImusername(), "UTF-8"));
			hashMap.put("clienttype", ChatInit.getClientType());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		nettyClient = new NettyClient(chatLoginInfo.wsurl, hashMap, new NettyClient.Handler() {
			@Override
			public void onConnect() {
				LogManagerControl.ShowLog("socket长连接成功","");
				try {
					// 链接成功，相关参数设置
					count = 0;
					socketRunTime = System.currentTimeMillis();
					//消息流程--客户端链接成功之后要获取联系人列表
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							ChatInstructionGetBuddyService chatInstructionService = new ChatInstructionGetBuddyService();
							chatInstructionService.start();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onMessage(String message) {
				try {
					// 断开连接
					if ("break".equals(message)) {
						closeSocket();
						return;
					}
					// NettyClient.onMessage has already taken out ping, pong, messagekey and
					// special-command messages before this runs.
					Chat chat = new Chat(message);
					if ("notice".equals(chat.command)) {
						return;
					}
					// A chat whose messageid is already in the recent queue is dropped before any
					// observer sees it; a chat with no messageid is never treated as a repeat.
					if (contain(chat)) {
						return;
					}
					// It is recorded before dispatch so that a later copy is recognised.
					addToQueue(chat);
					BaseObservable.dealInstructionHandler(chat.messagekey,chat);

					final Command command = Command.getCommand(chat);
					if (command != null) {
						command.dealChatForSocket(chat);
						// Only chats with a user_key go on to the profile lookup, storage and UI
						// notice.
						if (!StringUtils.isNullOrEmpty(chat.user_key)) {
							//请求用户信息接口
							new GetUserInfo(chat.tousername).execute();
							// 插入到IM中
							BaseDao.getChatDao().insertToIM(chat, true, true);
							BaseObservable.getUIObservable().setData(chat);
							UiCommandManager.getInstance().dealClassAndMethod(MainJFrame.class,"subStartShanShuo");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onDisconnect() {
				LogManagerControl.ShowLog("socket的长连接断开","");
				try {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							// count rises before the delay is chosen, so the first drop after a
							// good connect waits 3 s.
							count = count + 1;
							onErrorDisconnect();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		nettyClient.start();
	}
	
	//client发送socket消息给服务器
	public void sendSocketMessage(final String data){
		// After a break the socket is closed and nothing is sent.
		final NettyClient client = nettyClient;
		if(client == null){
			return;
		}
		// On the Swing event thread the send moves to a new thread, so NettyClient's synchronized
		// sendMessage never holds up the UI.
		if(EventQueue.isDispatchThread()){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					client.sendMessage(data);
				}
			}).start();
			
		}else{
			client.sendMessage(data);
		}
	}
	
	/**
	 * NettyClient.close marks the client closed first, so its later disconnect never reaches
	 * onDisconnect here and no reconnect is scheduled.
	 */
	public void closeSocket(){
		
		//socket不可用的时候,样式变化
        UiCommandManager.getInstance().dealClassAndMethod(MainJFrame.class,"subSocketBreak");
		if(nettyClient!=null){
			nettyClient.close();
			nettyClient = null;
		}
	}

	private void addToQueue(Chat chat) {
		// The trim happens before the add: at 11 entries the oldest is dropped, so the queue never
		// holds more than 11.
		if (mQueue != null && mQueue.size() > 10) {
			mQueue.poll();
		}
		if (mQueue == null) {
			mQueue = new LinkedList<>();
		}
		mQueue.offer(chat);
	}

	private boolean contain(Chat chat) {
		if (mQueue == null || mQueue.size() == 0) {
			return false;
		}
		Iterator<Chat> it = mQueue.iterator();
		while (it.hasNext()) {
			Chat chat1 = it.next();
			if (!StringUtils.isNullOrEmpty(chat.messageid)&&!StringUtils.isNullOrEmpty(chat1.messageid)&&chat.messageid.equals(chat1.messageid)) {
				return true;
			}
		}
		return false;
	}
}
