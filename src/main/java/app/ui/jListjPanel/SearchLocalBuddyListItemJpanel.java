/*
 * Renderer for locally found contacts: one fixed-size panel with a 32-pixel avatar and a name
 * label, refilled and returned on each call. The label shows the name alone, or name and city when
 * a city is present, and the default icon depends on whether houseid is set. isSelect changes the
 * background, comparing colours by reference.
 */
package app.ui.jListjPanel;

import app.ui.ViewConstant;
import app.utils.StringUtils;
import app.dalbeTor.IconUtils;
import app.telvivel.bean.Contacts;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class SearchLocalBuddyListItemJpanel extends JPanel implements ListCellRenderer{
	public int w = ViewConstant.SIZE_LISTVIEW_WIDTH;
	public int h = ViewConstant.SIZE_LISTVIEW_HEIGHT;
	
	private Dimension min;
	public JLabel leftIcon = new JLabel();
	public JLabel name = new JLabel();
	
	
	public SearchLocalBuddyListItemJpanel(){
		initSelf();
		initView();
	}
	
	private void initSelf(){
		// Used for preferred, minimum and maximum alike, fixing the row at w by h.
		min = new Dimension(w,h);
		
		this.setPreferredSize(min);
		this.setMinimumSize(min);
		this.setMaximumSize(min);
		this.setSize(min);
		
		// The avatar label is held at 32x32, the same size the icon is requested at while
		// rendering.
		Dimension picSize = new Dimension(32,32);
		this.leftIcon.setPreferredSize(picSize);
		this.leftIcon.setSize(picSize);
		this.leftIcon.setMaximumSize(picSize);
		this.leftIcon.setMinimumSize(picSize);
		
		this.setBorder(new EmptyBorder(0,0,0,0));		
		// Insets top 5, left 15, bottom 5, right 5; an avatar column, a 10 gap and a growing name
		// column, vertically centred.
		this.setLayout(new MigLayout("insets 5 15 5 5","[]10[grow]","[center]"));
	}
	
	private void initView(){
		//初始化头像

		this.add(leftIcon);
		this.add(name,"gapleft 10");
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		this.isSelect(isSelected);
		Contacts imContact = (Contacts) value;
		// Name "A" with city "B" renders "A - B"; a null or empty city renders just "A".
		if(StringUtils.isNullOrEmpty(imContact.city)){
			name.setText(imContact.name);
		}else{
			name.setText(imContact.name+" - "+ imContact.city);
		}
		
		if(StringUtils.isNullOrEmpty(imContact.houseid)){
			IconUtils.setImageResourceByName(leftIcon, "icon_chat_default32.png", imContact.icon, 32, 32);
		}else{
			IconUtils.setImageResourceByName(leftIcon, "icon_group_default32.png", imContact.icon, 32, 32);
		}
		return this;
	}
	
	/**
	 * The reference check skips setBackground when that colour object is already in place.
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
