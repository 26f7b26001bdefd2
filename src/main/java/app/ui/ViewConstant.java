/*
 * Holds shared pixel sizes, RGB colours, resource folder paths and image file names for the Swing
 * UI as interface constants; the dialogs read their sizes and colours from here. Several sizes fit
 * together. The main window width of 850 is the 50 px left column plus the 250 px message and
 * address column plus the 550 px chat window. The 540 px column height is the 590 px window height
 * less the 50 px search strip.
 */
package app.ui;

import java.awt.Color;

public interface ViewConstant {
	public static final int SIZE_MAIN_WINDOW_WIDTH = 850;
	/**
	 * Used as the fixed height of both the chat history dialog and the local search dialog.
	 */
	public static final int SIZE_MAIN_WINDOW_HEIGHT = 590;
	public static final int SIZE_LEFT_COLUMN_WIDTH = 50;
	public static final int SIZE_MESSAGE_AND_ADDRESS_WIDTH = 250;
	public static final int SIZE_MESSAGE_AND_ADDRESS_HEIGHT = 540;
	/**
	 * The local search dialog subtracts this from the window height to size its result list below
	 * the search strip.
	 */
	public static final int SIZE_SEARCH_HEIGHT = 50;
	public static final int SIZE_CHAT_WINDOW_WIDTH = 550;
	public static final int SIZE_CHAT_EDIT_WINDOW_HEIGHT = 145;
	public static final int SIZE_CLOSE_ICON_HEIGHT = 36;
	public static final int SIZE_DIALOG_WIDTH = 280;
	public static final int SIZE_DIALOG_HEIGHT = 170;
	public static final int SIZE_SEARCH_CONTENT_WIDTH = 220;
	public static final int SIZE_SEARCH_CONTENT_HEIGHT = 22;
	public static final int SIZE_LISTVIEW_WIDTH = 235;
	public static final int SIZE_LISTVIEW_HEIGHT = 64;
	public static final int SIZE_PIC_ICON_SMALL_ICON=27;
	public static final int SIZE_PIC_CHAT_List_ICON=64;
	public static final int SIZE_PIC_CHAT_ICON=32;
	public static final int SIZE_PIC_USER_DETAIL_ICON=120;
	/**
	 * Each colour is given as red, green and blue components in the range 0 to 255.
	 */
	public static final Color COLOR_CHAT_MSG_BACKGROUD=new Color(158, 234, 106);
	public static final Color COLOR_CHAT_MSG_TIME_BACKGROUD=new Color(173, 173, 173);
	public static final Color COLOR_CHAT_LIST_MSG_BACKGROUD=new Color(143, 143, 143);
	public static final Color COLOR_CHAT_LIST_TIME_BACKGROUD=new Color(199, 199, 211);
	/**
	 * Background of the local search dialog and its result list, and of the chat history dialog
	 * window.
	 */
	public static final Color COLOR_CHAT_LIST_ITEM_BACKGROUD=new Color(234, 234, 234);
	public static final Color COLOR_CHAT_LIST_SELECED_BACKGROUD=new Color(187, 193, 201);
	public static final Color COLOR_CHAT_LIST_FOCUS_BACKGROUD=new Color(216, 220, 223);
	public static final Color COLOR_LEFT_SIDE_DEFAULT_BACKGROUD=new Color(62, 62, 64);
	/**
	 * Background of the chat history dialog's panel, its scroll pane and each page's text pane.
	 */
	public static final Color COLOR_DEFAULT_BACKGROUD=new Color(245, 245, 245);
	public static final Color COLOR_DEFAULT_BACKGROUD_FOCUS=new Color(226, 226, 226);
	public static final Color COLOR_SEND_BUTTON_FOCUS_BACKGROUD=new Color(61, 206, 61);
	
	//图片根目录
	public static final String PIC_RESOURCE_PATH="/res/image/";
	//九妹图根目录
	public static final String PIC_9PNG_RESOURCE_PATH="/res/ninepatch/";
	//头像图标
	public final static String PERSONAL_SMALL_ICON="icon_chat_default32.png";
	/**
	 * The middle size of the 32, 42 and 120 personal icon set; the group icons follow the same
	 * three sizes.
	 */
	public final static String PERSONAL_MIDDLE_ICON="icon_chat_default42.png";
	public final static String PERSONAL_BIG_ICON="icon_chat_default120.png";
	public final static String GROUP_SMALL_ICON="icon_group_default32.png";
	public final static String GROUP_MIDDLE_ICON="icon_group_default42.png";
	public final static String GROUP_BIG_ICON="icon_group_default120.png";
	//消息和地址标签
	public static final String LEFT_SIDEBAR_MESSAGE_N="message_n.png";
	public static final String LEFT_SIDEBAR_ADDRESS_N="address_n.png";
	public static final String LEFT_SIDEBAR_SETTING="setting.png";
	public static final String LEFT_SIDEBAR_MESSAGE_P="message_p.png";
	public static final String LEFT_SIDEBAR_ADDRESS_P="address_p.png";
	//托盘
	public static final String TUOPAN_ICON="trayicon.png";
	//聊天泡泡
	public static final String LEFT_CHATITEM="chatitem_left.9.png";
	public static final String RIGHT_CHATITEM="chatitem_right.9.png";
	public static final String SEARCH="search.png";
	public static final String CLEAR="clear.png";
	public static final String MORE_UP="more_up.png";
	public static final String MORE_DOWN="more_down.png";

	public static final int EDIT_TEXTPANE_STR_LENGTH=400;
	
}
