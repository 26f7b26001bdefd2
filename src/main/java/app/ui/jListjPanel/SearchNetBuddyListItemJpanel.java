/*
 * Renderer for search results of type ChatSearchInfo.ChatSearchInfoUser: one fixed-size panel,
 * refilled and returned on each call. The label joins realname, usertype and sname, and the avatar
 * loads logourl with the person default image. Layout and selection match the local search row,
 * except the column gap is 2 instead of 10.
 */
package app.ui.jListjPanel;

import app.bean.ChatSearchInfo;
import app.ui.ViewConstant;
import app.dalbeTor.IconUtils;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class SearchNetBuddyListItemJpanel extends JPanel implements ListCellRenderer{
	
	/**
	 * Set to 280 rather than the shared list width, so this row is sized apart from the other
	 * lists.
	 */
	public int w = 280;
	public int h = ViewConstant.SIZE_LISTVIEW_HEIGHT;
	
	private Dimension min;
	public JLabel leftIcon = new JLabel();
	public JLabel name = new JLabel();
	
	
	public SearchNetBuddyListItemJpanel(){
		initSelf();
		initView();
	}
	
	private void initSelf(){
		min = new Dimension(w,h);
		
		this.setPreferredSize(min);
		this.setMinimumSize(min);
		this.setMaximumSize(min);
		this.setSize(min);
		
		Dimension picSize = new Dimension(32,32);
		this.leftIcon.setPreferredSize(picSize);
		this.leftIcon.setSize(picSize);
		this.leftIcon.setMaximumSize(picSize);
		this.leftIcon.setMinimumSize(picSize);
		
		this.setBorder(new EmptyBorder(0,0,0,0));		
		this.setLayout(new MigLayout("insets 5 15 5 5","[]2[grow]","[center]"));
	}
	
	private void initView(){
		//初始化头像

		this.add(leftIcon);
		this.add(name,"gapleft 10");
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		this.isSelect(isSelected);
		ChatSearchInfo.ChatSearchInfoUser searchInfoUser= (ChatSearchInfo.ChatSearchInfoUser) value;
		// realname "A", usertype "B" and sname "C" render as "A - B/C".
		name.setText(searchInfoUser.realname+" - "+searchInfoUser.usertype+"/"+searchInfoUser.sname);
		IconUtils.setImageResourceByName(leftIcon, "icon_chat_default32.png", searchInfoUser.logourl, 32, 32);
		return this;
	}
	
	/**
	 * Same selection swap as the other rows: a reference comparison with the shared colour
	 * constants, then setBackground only when the colour changes.
	 */
	public void isSelect(boolean bol){
		if(bol){
			if(this.getBackground()== ViewConstant.COLOR_CHAT_LIST_SELECED_BACKGROUD)
				return;
			this.setBackground(ViewConstant.COLOR_CHAT_LIST_SELECED_BACKGROUD);
		}else{
			if(this.getBackground()==ViewConstant.COLOR_CHAT_LIST_ITEM_BACKGROUD)
				return;
			this.setBackground(ViewConstant.COLOR_CHAT_LIST_ITEM_BACKGROUD);
		}
	}
}
