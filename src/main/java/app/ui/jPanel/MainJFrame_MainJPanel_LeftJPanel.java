/*
 * Builds the narrow left sidebar: the user's avatar, then chat and address-book icons stacked in
 * one centered column. Clicking a tab swaps the two icon pairs and asks MainJFrame_MainJPanel to
 * show the matching view. Clicking the avatar opens a UserDetailDialog, and dragging on the
 * sidebar background moves the window through MainJFrame's subSetLocation. The constructor first
 * registers subShowChatList with UiCommandManager, so other panels can reset the tabs to the chat
 * state by name.
 */
package app.ui.jPanel;

import app.App;
import app.ui.JDialog.UserDetailDialog;
import app.ui.ViewConstant;
import app.ui.frame.MainJFrame;
import app.ui.widget.ImageJpanelNew;
import app.uicommand.UiCommandManager;
import app.utils.Utils;
import app.dalbeTor.IconUtils;
import app.dalbeTor.ImageLoaderForPanelNew;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class MainJFrame_MainJPanel_LeftJPanel extends JPanel {

	// width, height
	public int w = ViewConstant.SIZE_LEFT_COLUMN_WIDTH;
	public int h = ViewConstant.SIZE_MAIN_WINDOW_HEIGHT;

	//点击窗口，记录鼠标坐标
	private int x1, y1;

	//消息和通讯录
	public JLabel message, address, setting;
	//用户头像
	public ImageJpanelNew mIcon;
	//图片
	private ImageIcon message_n, message_p, address_n, address_p;


	/**
	 * initListener must follow initView, which creates the labels and mIcon it attaches to.
	 */
	public MainJFrame_MainJPanel_LeftJPanel() {
		initCommand();
		initSelf();
		initView();
		initListener();
	}

	private void initCommand() {
		HashMap<String, Class[]> hashMap = new HashMap<String, Class[]>();

		hashMap.put("subShowChatList", new Class[]{});

		// Registers this instance for the no-parameter method subShowChatList, so
		// dealClassAndMethod callers can reach it by name.
		UiCommandManager.getInstance().initClassAndMethod(this, hashMap);
	}

	/* 初始化自己 */
	private void initSelf(){

		Dimension size = new Dimension(w,h);
		setPreferredSize(size);
		setMinimumSize(size);
		setMaximumSize(size);
		setSize(size);

		BoxLayout boxLayout = new BoxLayout(this, BoxLayout.X_AXIS);
		// This BoxLayout is replaced by the MigLayout that initView installs, so only the fixed w
		// x h size and the background set here remain in effect.
		setLayout(boxLayout);
		setWindowDragged();
		setBackground(ViewConstant.COLOR_LEFT_SIDE_DEFAULT_BACKGROUD);
	}

	/* 初始化View */
	private void initView() {
		// Zero insets, one growing centered column, and rows aligned to the top; each add below
		// uses wrap so every widget gets its own row, fixed at 27 pixels wide.
		setLayout(new MigLayout("ins 0","[grow,center]","top"));

		mIcon = new ImageJpanelNew();
		message = new JLabel(); message.setToolTipText("聊天");
		address = new JLabel(); address.setToolTipText("通讯录");
		setting = new JLabel();

		message_n = new ImageIcon(IconUtils.getImageResource("message_n.png"));
		message_p = new ImageIcon(IconUtils.getImageResource("message_p.png"));
		address_n = new ImageIcon(IconUtils.getImageResource("address_n.png"));
		address_p = new ImageIcon(IconUtils.getImageResource("address_p.png"));


		Dimension iconDimension = new Dimension(24, 24);
		mIcon.setPreferredSize(iconDimension);
		mIcon.setPreferredSize(iconDimension);
		mIcon.setSize(iconDimension);

		/*******************************************
		 * 设置图标
		 *******************************************/
		try{
			// Any exception while loading the avatar or reading the user-info chain is printed,
			// and construction continues.
			ImageLoaderForPanelNew mImageLoaderForPanel = new ImageLoaderForPanelNew().setDefaultImage("icon_chat_default32.png", 24, 24);
			mImageLoaderForPanel.display(mIcon, App.getInstance().getUserInfo().getData().getImgUrl());
		}catch (Exception e){
			e.printStackTrace();
		}


		message.setIcon(message_p);
		address.setIcon(address_n);
		setting.setIcon(new ImageIcon(IconUtils.getImageResource("setting.png")));

		add(mIcon,"al center,gaptop 10,w 27!,wrap");
		add(message,"al center,gaptop 25,w 27!,wrap");
		add(address,"al center,gaptop 25,w 27!,wrap");

		initStyle();
	}

	private void initStyle() {
		setting.setVisible(false);
	}

	/* 设置窗口任意位置拖拽 */
	private void setWindowDragged() {
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				super.mousePressed(e);
				x1 = e.getX();
				y1 = e.getY();
			}
		});
		addMouseMotionListener(new MouseAdapter() {
			public void mouseDragged(MouseEvent e) {
				super.mouseDragged(e);
				// Sends the offset from the press point: pressed at (30,40) and dragged to (35,38)
				// gives {5,-2}.
				Object[] objects = new Object[]{e.getX() - x1, e.getY() - y1};
				UiCommandManager.getInstance().dealClassAndMethod(MainJFrame.class, "subSetLocation", objects);
			}
		});
	}

	/* 点击事件 */
	private void initListener() {

		LeftSideBarClickListener mLeftSideBarClickListener = new LeftSideBarClickListener();

		message.addMouseListener(mLeftSideBarClickListener);
		address.addMouseListener(mLeftSideBarClickListener);
		mIcon.addMouseListener(mLeftSideBarClickListener);
	}

	private class LeftSideBarClickListener extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent e) {
			super.mouseClicked(e);
			// Dispatch is by source component because one listener instance is shared by the
			// avatar and both tabs.
			Component eComponent = e.getComponent();
			if (eComponent == mIcon) {
				//显示用户详情
				UserDetailDialog dialog = new UserDetailDialog(App.getInstance().getUserInfo().getData().getId() + "", e);
				dialog.setVisible(true);
			}
			//消息
			else if (eComponent == message) {
				// The clicked tab gets its _p icon and the other tab its _n icon.
				message.setIcon(message_p);
				address.setIcon(address_n);
				Object[] objects = new Object[]{};
				UiCommandManager.getInstance().dealClassAndMethod(MainJFrame_MainJPanel.class,"subShowMessageView", objects);
				//更新用户使用状态，忽略结果
				Utils.updateUserUseOAStatusIgnoreResult();
			}
			// 通讯录
			else if (eComponent == address) {
				message.setIcon(message_n);
				address.setIcon(address_p);
				Object[] objects = new Object[]{};
				UiCommandManager.getInstance().dealClassAndMethod(MainJFrame_MainJPanel.class, "subShowContactView", objects);
				//更新用户使用状态，忽略结果
				Utils.updateUserUseOAStatusIgnoreResult();
			}
			//设置
			else if (eComponent == setting) {

			}
		}
	}

	/**
	 * Only resets the tab icons to the chat state; switching the shown view is left to the caller.
	 */
	public void subShowChatList() {
		message.setIcon(message_p);
		address.setIcon(address_n);
	}
}
