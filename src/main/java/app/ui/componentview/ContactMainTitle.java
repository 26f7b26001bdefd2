/*
 * Builds a fixed-size title bar for the contact view with a centered conversation name, a minimize
 * icon and a close icon, and lets the user drag the main window by it. setChatList sets the name
 * and adds a group count read from the chat database when the conversation has a houseid. Drag
 * offsets, minimize and close go to MainJFrame by method name through UiCommandManager.
 */
package app.ui.componentview;

import app.ui.frame.MainJFrame;
import app.ui.widget.CloseIcon;
import app.ui.widget.MinIcon;
import app.uicommand.UiCommandManager;
import app.utils.StringUtils;
import app.telvivel.bean.ChatList;
import app.telvivel.bean.ImChatGroup;
import app.telvivel.sqlite.dao.BaseDao;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ContactMainTitle extends JPanel{

	public JLabel minJLabel; 
	public JLabel closeJLabel;
	
	/**
	 * The constructor reads these once, so changing them later does not resize the panel.
	 */
	public int w=540;
	public int h=36;
	
	private ChatList chatList;
	
	public JLabel titleJLabel;

	public ContactMainTitle(){
		Dimension size = new Dimension(w, h);// 面板宽高
		
		this.setPreferredSize(size);
		this.setMinimumSize(size);
		this.setMaximumSize(size);// 由于使用的BoxLayout布局
		this.setSize(size);

		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		initView();
		
		setWindowDragged();
		
		initListener();
	}
	
	private void initView(){

		// Glue on both sides centers the title in the space left of the icons.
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
		this.chatList=chatList;
		
		// With a houseid, the first matching group's count is appended, as in "Team (3) "; with no
		// group or no houseid, only showname is shown.
		if(!StringUtils.isNullOrEmpty(chatList.houseid)){
			List<ImChatGroup> gList=BaseDao.getImChatDao().getListChatGroup(chatList.houseid, "");
			if(gList.size()>0){
				titleJLabel.setText(this.chatList.showname+" ("+gList.get(0).count+") ");
			}else{
				titleJLabel.setText(this.chatList.showname);
			}
		}else{
			titleJLabel.setText(this.chatList.showname);
		}
	}
	
	/**
	 * The press point in panel coordinates from mousePressed; each drag reports its distance from
	 * this point.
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
				// subSetLocation; drags whose current x is at or right of the minimize icon's x
				// are dropped.
				Object[] args=new Object[]{e.getX()-xx,e.getY()-yy};
				UiCommandManager.getInstance().dealClassAndMethod(MainJFrame.class, "subSetLocation", args);
			}
			
		});

	}
	
	private void initListener(){
		
		// Close and minimize clicks pass no arguments to MainJFrame's subClose and subLittle.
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
			
	}

}
