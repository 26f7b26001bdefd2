/*
 * An AddIcon that adds a tooltip for adding a friend.
 */
package app.ui.widget;

/**
 * 聊天列表、通讯录顶部的“+”：点击后搜索并添加好友（图标沿用 AddIcon）
 */
public class AddBuddyLabel extends AddIcon {

	public AddBuddyLabel() {
		super();
		setToolTipText("添加好友");
	}
}
