/*
 * Lifecycle callbacks the frame and dialog bases invoke, plus one list shared by every
 * implementor; the reference is final but its contents can change.
 */
package app.ui.interf;

import java.util.ArrayList;

import javax.swing.JComponent;

public interface BaseUIInterface {
		
	
	//需要监听的控件组
	public static final ArrayList<JComponent> JCompentsWhoHasListener = new ArrayList<JComponent>();
	
	
	/**
	 * 创建时候的回调
	 */
	public void onCreate();
	/**
	 * 显示时候的回调
	 */
	public void onShow();
	
	/**
	 * 隐藏的时候的回调
	 */
	public void onHide();
	
	/**
	 * 销毁的时候的回调
	 */
	public void onDestroy(Object frame);
	
}
