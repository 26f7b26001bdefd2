/*
 * The main application window: an undecorated, fixed-size frame centred on screen that holds
 * MainJFrame_MainJPanel. It registers its sub methods with UiCommandManager before the view is
 * built. A focus listener keeps istop in step with window focus. A new-message call blinks the
 * tray icon and plays a sound only while the window is unfocused, and regaining focus stops the
 * blinking.
 */
package app.ui.frame;

import app.App;
import app.ui.JDialog.SearchLocalWindow;
import app.ui.JDialog.SearchNetWindow;
import app.ui.ViewConstant;
import app.ui.jPanel.MainJFrame_MainJPanel;
import app.uicommand.UiCommandManager;
import app.dalbeTor.AudioPlayWave;
import app.dalbeTor.IconUtils;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.Timer;

/** 
 * 类描述:main界面
*/
@SuppressWarnings("serial")
public class MainJFrame extends JFrame {

	public int w = ViewConstant.SIZE_MAIN_WINDOW_WIDTH;
	public int h = ViewConstant.SIZE_MAIN_WINDOW_HEIGHT;
	private boolean istop=false;

	public MainJFrame() {
		super();
		initCommand();
		initSelf();
		initView();
		initListener();
	}
	
	public void initCommand(){
		// Each key names a public method of this class and its value lists that method's parameter
		// types in order, as with subSetLocation(Integer, Integer).
		HashMap<String, Class[]> hashMap=new HashMap<>();
		hashMap.put("subSetLocation", new Class[]{Integer.class,Integer.class});
		hashMap.put("subShowSearch", new Class[]{});
		hashMap.put("subShowAddBuddySearch",new Class[]{});
		hashMap.put("subClose", new Class[]{});
		hashMap.put("subLittle", new Class[]{});
		hashMap.put("subStartShanShuo", new Class[]{});
		hashMap.put("subSocketBreak", new Class[]{});
		UiCommandManager.getInstance().initClassAndMethod(this, hashMap);
	}
	
	private void initSelf(){
		setIconImage(IconUtils.getImageResource("trayicon.png"));
		setUndecorated(true);
		getRootPane().setWindowDecorationStyle(JRootPane.NONE);
		setResizable(false);
		Dimension size=getDimensionSize(w,h);
		setPreferredSize(size);
		setMinimumSize(size);
		setMaximumSize(size);
		setSize(size);
		getContentPane().setLayout(null);
		setBackground(ViewConstant.COLOR_DEFAULT_BACKGROUD);
		Toolkit toolkit=Toolkit.getDefaultToolkit();
		Dimension screenSize=toolkit.getScreenSize();
		// The cast happens before the halving, which is integer division. For example, a 1920-wide
		// screen and w of 900 give x = 1020 / 2 = 510.
		setLocation((int)(screenSize.getWidth()-w)/2, (int)(screenSize.getHeight()-h)/2);
	}

	private void initView() {
		MainJFrame_MainJPanel mainJFrame_mainJPanel=new MainJFrame_MainJPanel();
		add(mainJFrame_mainJPanel);
	}

	private void initListener() {
		addWindowFocusListener(new WindowFocusListener() {
			@Override
			public void windowLostFocus(WindowEvent e) {
				System.gc();
				istop=false;
			}
			@Override
			public void windowGainedFocus(WindowEvent e) {
				System.gc();
				endShanShuo();
				istop=true;
			}
		});
	}
	
	/**
	 * The timer is a field initializer, so it already exists when the constructor body runs. Every
	 * 500 ms it alternates on count: even ticks swap in the other image and odd ticks restore
	 * trayicon.png, giving one blink per second.
	 */
	public Timer iconSplashThread=new Timer(500, new ActionListener() {
		int count=0;
		@Override
		public void actionPerformed(ActionEvent e) {
			if (count%2==0) {
				//如果要闪烁，就换图标为空
				App.getInstance().getTrayIcon().setImage(Toolkit.getDefaultToolkit().createImage(""));
			}else {
				//否则为为正常icon
				App.getInstance().getTrayIcon().setImage(IconUtils.getImageResource("trayicon.png"));
			}
			// count goes back to 0 only after reaching 10001, which is odd, so the even/odd
			// alternation carries on across the wrap.
			count=(count>10000?0:++count);
		}
	});
	
	public Dimension getDimensionSize(int width,int heigth){
		Dimension size=new Dimension(width,heigth);
		return size;
	}
	
	public void endShanShuo(){
		setComNewMsg(false);
	}
	
	public void setComNewMsg(boolean isComNewMsg){
		if (isComNewMsg) {
			//修改为可以闪烁
			App.getInstance().getTrayIcon().setToolTip(null);
			iconSplashThread.start();
		}else {
			// 没有新消息，不闪烁
			App.getInstance().getTrayIcon().setToolTip("OA天下聊");
			// Stopping the timer can leave the other image showing, so the normal tray icon is set
			// again here.
			iconSplashThread.stop();
			// 显示成正常的状态
			App.getInstance().getTrayIcon().setImage(IconUtils.getImageResource("trayicon.png"));
		}
	}
	
	public void subSetLocation(Integer x,Integer y){
		// The arguments are offsets, not a position: a window at (100, 200) given (5, -3) moves to
		// (105, 197).
		setLocation(this.getX()+x, this.getY()+y);
	}
	
	public void subShowSearch(){
		SearchLocalWindow searchWindow=new SearchLocalWindow(this);
		searchWindow.setVisible(true);
	}
	
	public void subShowAddBuddySearch(){
		SearchNetWindow searchWindow=new SearchNetWindow(this);
		searchWindow.setVisible(true);
	}
	
	//点击关闭按钮，关闭界面
	public void subClose(){
		dispose();
	}
	
	//点击缩小按钮，最小化界面
	public void subLittle(){
		setExtendedState(JFrame.ICONIFIED);
	}
	
	//有新消息，开始闪烁
	public void subStartShanShuo(){
		// istop is true only while the window has focus, so a focused window gets no blinking and
		// no sound.
		if (!istop) {
			setComNewMsg(true);
			AudioPlayWave.playVoice();
		}
	}
	
	//提示socket断开
	public void subSocketBreak(){
		// The main window is hidden, not disposed, while the BreakUI notice is shown.
		setVisible(false);
		new BreakUI().setVisible(true);
	}
	
	public static void main(String[] args) throws Exception {
		MainJFrame mainJFrame = new MainJFrame();
		mainJFrame.setVisible(true);
	}
}
