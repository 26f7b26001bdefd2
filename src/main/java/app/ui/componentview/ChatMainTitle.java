/*
 * Builds a fixed-size title bar for the chat view that shows the conversation name, a minimize
 * icon and a close icon, and lets the user drag the main window by it. setChatList fills in the
 * title and, for group conversations, a member count read from the chat database plus an arrow
 * icon. Clicking the title toggles a popup panel through UiCommandManager, which also passes drag
 * offsets, minimize and close to MainJFrame by method name. isPopupShow and lastEventTime are
 * shared by the title click handler and subCloseMore.
 */
package app.ui.componentview;

import app.ui.frame.MainJFrame;
import app.ui.jPanel.MainJFrame_MainJPanel_ChatJPanel;
import app.ui.widget.CloseIcon;
import app.ui.widget.MinIcon;
import app.uicommand.UiCommandManager;
import app.utils.StringUtils;
import app.dalbeTor.IconUtils;
import app.telvivel.bean.ChatList;
import app.telvivel.bean.ImChatGroup;
import app.telvivel.sqlite.dao.BaseDao;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ChatMainTitle extends JPanel{

	public JLabel minJLabel; 
	public JLabel closeJLabel;
	
	/**
	 * The constructor reads these once, so changing them later does not resize the panel.
	 */
	public int w=540;
	public int h=36;
	
	private ChatList chatList;
	
	public JLabel titleJLabel;
	/**
	 * True while the popup panel is open; setChatList and subCloseMore reset it, and each accepted
	 * title click flips it.
	 */
	private boolean isPopupShow;

	public ChatMainTitle(){
		Dimension size = new Dimension(w, h);// 面板宽高
		
		this.setPreferredSize(size);
		this.setMinimumSize(size);
		this.setMaximumSize(size);// 由于使用的BoxLayout布局
		this.setSize(size);

		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		initView();
		
		setWindowDragged();
		
		initListener();
		initCommand();
	}
	
	private void initCommand() {

		// Registers this instance and its subCloseMore method, with an empty parameter-type list,
		// with UiCommandManager.
		HashMap<String,Class[]> map=new HashMap<String,Class[]>();
		map.put("subCloseMore", new Class[]{});
		UiCommandManager.getInstance().initClassAndMethod(this, map);

	}

	private void initView(){

		// Glue on both sides centers the title in the space left of the two icons, which stay at
		// the right edge.
		this.add(Box.createHorizontalGlue());
		titleJLabel=new JLabel();
		titleJLabel.setHorizontalTextPosition(JLabel.LEFT);//文字在图标左侧
		this.add(titleJLabel);
		this.add(Box.createHorizontalGlue());
		
		minJLabel=new MinIcon();
		closeJLabel=new CloseIcon();
		
		this.add(minJLabel);
		this.add(closeJLabel);
		
	}
	
	/**
	 * 根据会话对象设置标题，群聊时在名称后附加群组的count
	 */
	public void setChatList(ChatList chatList){
		// A new conversation starts with the popup closed, which matches the down arrow set below.
		isPopupShow=false;
		this.chatList=chatList;
		
		if(!StringUtils.isNullOrEmpty(chatList.houseid)){
			titleJLabel.setIcon(IconUtils.getImageIconResource("more_down.png"));
			List<ImChatGroup> gList=BaseDao.getImChatDao().getListChatGroup(chatList.houseid, "");
			// Only the first matching group's count is used, so showname Team with count 5 gives
			// "Team (5) ", including the trailing space.
			if(gList.size()>0){
				titleJLabel.setText(this.chatList.showname+" ("+gList.get(0).count+") ");
			}else{
				titleJLabel.setText(this.chatList.showname);
			}
		}else{
			// Non-group conversations get no arrow, and title clicks are ignored for them.
			titleJLabel.setIcon(null);
			titleJLabel.setText(this.chatList.showname);
			
		}
	}
	
	/**
	 * The press point in panel coordinates, recorded on mousePressed and subtracted from each drag
	 * point.
	 */
	private int xx;
	private int yy;
	
	private void setWindowDragged(){
		
		this.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				super.mousePressed(e);
				
				xx = e.getX();
				yy = e.getY();
			}
			
			
		});
		
		this.addMouseMotionListener(new MouseAdapter() {
			
			@Override
			public void mouseDragged(MouseEvent e) {
				super.mouseDragged(e);
				int x=e.getX();
			
				//如果鼠标的X坐标大于最小化图标的x坐标，则拦截，最小化，关闭按钮，鼠标事件不监听;否则继续
				if(x>=minJLabel.getX()){
					return;
				}
				// A press at (100,10) and a drag to (130,15) send (30,5) to MainJFrame's
				// subSetLocation.
				Object[] args=new Object[]{e.getX()-xx,e.getY()-yy};
				UiCommandManager.getInstance().dealClassAndMethod(MainJFrame.class, "subSetLocation", args);
			}
			
		});

	}
	
	private void initListener(){
		
		closeJLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
		
				UiCommandManager.getInstance().dealClassAndMethod(MainJFrame.class, "subClose", new Object[0]);
			}
		});
		
		minJLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
				UiCommandManager.getInstance().dealClassAndMethod(MainJFrame.class, "subLittle", new Object[0]);
			}
		});
			
		titleJLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
				
				// lastEventTime is 0 until subCloseMore runs, so this blocks only clicks that come
				// within 200 ms after that call.
				if(System.currentTimeMillis()-lastEventTime<200){//当点击的太快，则忽略
					return;
				}
				// setChatList must run before the first click, because chatList is read here.
				if(StringUtils.isNullOrEmpty(chatList.houseid)){//如果houseid为空，则也不能点开
					return ;
					
				}
				// The arrow points up while the popup is open and down while it is closed.
				if(isPopupShow){//隐藏
					isPopupShow=false;
					titleJLabel.setIcon(IconUtils.getImageIconResource("more_down.png"));
					UiCommandManager.getInstance().dealClassAndMethod(MainJFrame_MainJPanel_ChatJPanel.class, "subHideMoveJpanel", new Object[0]);
				}else{//展开
					isPopupShow=true;
					titleJLabel.setIcon(IconUtils.getImageIconResource("more_up.png"));
					UiCommandManager.getInstance().dealClassAndMethod(MainJFrame_MainJPanel_ChatJPanel.class, "subMoveJPanel", new Object[0]);
				}
			}
		});
			
	}

	long lastEventTime;
	/**
	 * Marks the popup closed without calling subHideMoveJpanel, and records the time so a title
	 * click in the next 200 ms does not reopen it.
	 */
	public void subCloseMore(){
		titleJLabel.setIcon(IconUtils.getImageIconResource("more_down.png"));
		lastEventTime=System.currentTimeMillis();
		isPopupShow=false;
	}

}
