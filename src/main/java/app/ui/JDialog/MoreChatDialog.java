/*
 * Shows a modal, fixed-size dialog that pages through the stored chat history for one user key,
 * fetching one page per database query. The constructor sets up the window, builds a scroll pane
 * above a row of previous and next buttons, wires the buttons and then loads page 1. showView
 * fetches a page, builds a fresh read-only text pane and embeds one view component per chat
 * message in it. toBottom then scrolls to the end. searchIndex is shared between the buttons and
 * showView, and it changes only when a requested page returns rows.
 */
package app.ui.JDialog;

import app.App;
import app.ui.ViewConstant;
import app.telvivel.bean.Chat;
import app.telvivel.command.Command;
import app.telvivel.command.basechatitem.BaseChatItemView;
import app.telvivel.sqlite.dao.BaseDao;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import net.miginfocom.swing.MigLayout;

import org.jb2011.lnf.beautyeye.ch4_scroll.BEScrollBarUI;

/**
 * 查看更多消息窗体
 */

public class MoreChatDialog extends JDialog{
	
	public int w=ViewConstant.SIZE_CHAT_WINDOW_WIDTH;// 主窗口宽
	public int h=ViewConstant.SIZE_MAIN_WINDOW_HEIGHT;// 主窗口高
	private JScrollPane chatScrollPane; // 聊天记录滚动条
	private JPanel jPanel;
	private String user_key;
	private JTextPane jTextPane;
	/**
	 * Current page number, 1-based; the buttons ask for searchIndex-1 or searchIndex+1 and
	 * showView decides whether to accept it.
	 */
	private int searchIndex=1;
	private JButton prePage=new JButton("上一页");
	private JButton nextPage=new JButton("下一页");
	
	/**
	 * Order matters: initView must create chatScrollPane before showView puts a text pane into it.
	 */
	public MoreChatDialog(JFrame fatherWindow,String user_key){
		super(fatherWindow,true);
		this.user_key=user_key;
		initSelf();
		initView();
		initListener();
		showView(searchIndex);
	}

	private void initSelf() {
		setTitle("查看更多消息");
		setResizable(false);
		Point point=App.getInstance().getMainWindow().getLocation();
		// Places the dialog 150 px to the right of the main window's top-left corner, at the same
		// height.
		setLocation(new Point((int)point.getX()+150, (int)point.getY()));
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		Dimension size=new Dimension(w, h);
		setPreferredSize(size);
		setMinimumSize(size);
		setMaximumSize(size);
		setSize(size);
		setBackground(ViewConstant.COLOR_CHAT_LIST_ITEM_BACKGROUD);
	}
	
	private void initView(){
		jPanel=new JPanel();
		jPanel.setBackground(ViewConstant.COLOR_DEFAULT_BACKGROUD);
		jPanel.setLayout(new MigLayout("ins 0", "[]", "top"));
		Dimension size = new Dimension(w, h);
		jPanel.setPreferredSize(size);
		jPanel.setMinimumSize(size);
		jPanel.setMaximumSize(size);
		jPanel.setSize(size);
		
		chatScrollPane = new JScrollPane();
		chatScrollPane.setBackground(ViewConstant.COLOR_DEFAULT_BACKGROUD);
		chatScrollPane.getViewport().setBackground(
				ViewConstant.COLOR_DEFAULT_BACKGROUD);
		chatScrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
		chatScrollPane.getHorizontalScrollBar().setUI(null);
		chatScrollPane.getVerticalScrollBar().setUI(
				new BEScrollBarUI());
		// The fixed 510 px history area and the 40 px button row below it take 550 px of the 590
		// px dialog height, under the 10 px strut added to the north.
		jPanel.add(chatScrollPane, "gaptop 0,wrap,w 550!,h 510!");
		
		JPanel moreJpanel = new JPanel();
		moreJpanel.setLayout(new BoxLayout(moreJpanel, BoxLayout.X_AXIS));
		moreJpanel.add(Box.createHorizontalStrut(80));
		moreJpanel.add(prePage);
		moreJpanel.add(Box.createHorizontalGlue());
		moreJpanel.add(nextPage);
		moreJpanel.add(Box.createHorizontalStrut(80));
		jPanel.add(moreJpanel, "gaptop 0,wrap,w 550!,h 40!");
		
		add(Box.createVerticalStrut(10), BorderLayout.NORTH);
		add(jPanel, BorderLayout.CENTER);
	}
	
	private void initListener(){
		prePage.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
				// On page 1 this asks for page 0, which showView ignores.
				showView(searchIndex-1);
			}
		});
		nextPage.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
				showView(searchIndex+1);
			}
		});
	}
	
	
	/**
	 * Loads page Index for user_key and shows it. Pages below 1 are ignored, and a page with no
	 * rows leaves both the shown page and searchIndex unchanged, so pressing next past the last
	 * page does nothing visible.
	 */
	public void showView(int Index){
		if(Index<1){
			return ;
		}
		List<Chat> list=BaseDao.getChatDao().getChatList(user_key, Index);
		if (list.size()>0) {
			searchIndex=Index;
			// A new pane per page drops the previous page's embedded components at once instead of
			// removing them one by one.
			jTextPane = new JTextPane();
			jTextPane.setEditable(false);
			jTextPane.setBackground(ViewConstant.COLOR_DEFAULT_BACKGROUD);
			chatScrollPane.setViewportView(jTextPane);
			
			if(list != null && list.size()>0 ) {
				StyledDocument doc = jTextPane.getStyledDocument();
				for(int i = 0; i < list.size(); i++) {
					Chat chat = list.get(i);
					SimpleAttributeSet attributeSet = new SimpleAttributeSet();	
	
					// Each chat picks its view class through Command. A chat with no command or no
					// view class is skipped. So is a chat whose class cannot be built with a
					// no-argument constructor; that case only prints a stack trace.
					Command command = Command.getCommand(chat);
					if(command != null) {
						Class chatItemView = command.getChatItemView(chat);
						if(chatItemView != null) {
							BaseChatItemView jPanel = null;
							try {
								jPanel = (BaseChatItemView) chatItemView.newInstance();
							} catch (Exception e) {
								e.printStackTrace();
							}
							if(jPanel != null) {
								jPanel.initData(chat);
								StyleConstants.setComponent(attributeSet, jPanel);
		
								try {
									// The component is attached to a single newline character
									// inserted at the end of the document, so each message appears
									// as its own component after the previous one.
									doc.insertString(doc.getLength(), "\n", attributeSet);
								} catch (BadLocationException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
			toBottom();
		}
	}
	
	/**
	 * Scrolls the history to the bottom on a one-shot Timer after 50 ms, then moves to the Swing
	 * event thread before touching the scroll bar. The maximum is read at that moment, after the
	 * delay. Cancelling the timer inside the task ends that Timer's background thread, since each
	 * call creates a new one. Setting the value to maximum minus extent puts the visible window
	 * flush with the end: a maximum of 1200 and an extent of 510 give 690.
	 */
	public void toBottom(){
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						timer.cancel();
						chatScrollPane.getVerticalScrollBar()
								.setValue(
										chatScrollPane.getVerticalScrollBar().getModel().getMaximum()
												- chatScrollPane.getVerticalScrollBar().getModel().getExtent());
					}
				});
			}
		}, 50);
	}
}
