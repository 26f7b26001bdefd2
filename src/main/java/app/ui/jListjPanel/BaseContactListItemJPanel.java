/*
 * Contact list row with an optional gray header strip above the avatar and name. min is w by h and
 * max is 20 pixels taller to fit the strip. initType reads the contact's istop flag and calls
 * showType or hideType, which resize both the strip and the row; since one renderer object serves
 * many rows, each call sets both sizes again whatever the previous row left.
 */
package app.ui.jListjPanel;

import app.ui.ViewConstant;
import app.telvivel.bean.Contacts;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public abstract class BaseContactListItemJPanel extends JPanel {
	
	public int w = ViewConstant.SIZE_LISTVIEW_WIDTH;
	public int h = ViewConstant.SIZE_LISTVIEW_HEIGHT;
	
	private Dimension min;
	private Dimension max;
	private Dimension typeSize;
	
	public JLabel type = new JLabel();
	private JPanel typePanel = new JPanel();
	public JLabel leftIcon = new JLabel();
	public JLabel name = new JLabel();
	
	
	public BaseContactListItemJPanel(){
		initSelf();
		initView();
	}
	
	private void initSelf(){
		min = new Dimension(w,h);
		// Row size with the strip shown, 20 taller to match typeSize's height.
		max = new Dimension(w,h+20);
		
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
		// Three columns with 10-pixel gaps, the middle one growing; insets are top 0, left 0,
		// bottom 15, right 15.
		this.setLayout(new MigLayout("insets 0 0 15 15","[]10[grow]10[]","[center]"));
	}
	
	private void initView(){
		typeSize =new Dimension(w,20);
		typePanel.setSize(typeSize);
		typePanel.setPreferredSize(typeSize);
		typePanel.setMaximumSize(typeSize);
		typePanel.setMinimumSize(typeSize);
		typePanel.setBorder(new EmptyBorder(0,0,0,0));
		typePanel.setBackground(Color.gray);
		
		typePanel.add(type);
		// span stretches the strip over all columns and wrap puts the avatar and name on the next
		// row.
		this.add(typePanel,"span,wrap");
		
		this.add(leftIcon,"gapleft 15");
		this.add(name,"gapleft 5");
	}
	
	public void initType(Contacts contact){
		// Only the exact string "1" shows the strip; null or any other value hides it.
		if("1".equals(contact.istop)){
			showType();
			type.setText(contact.type);
		}else{
			hideType();
		}
	}
	
	private void showType(){
		Dimension preferredSize = typePanel.getPreferredSize();
		// The strip is already at its 20-pixel height, so only the row is resized to max.
		if(preferredSize.height==typeSize.height){
			this.setPreferredSize(max);
			this.setMinimumSize(max);
			this.setMaximumSize(max);
			this.setSize(max);
			
			
			return;
		}
		typePanel.setPreferredSize(typeSize);
		typePanel.setSize(typeSize);
		typePanel.setMaximumSize(typeSize);
		typePanel.setVisible(true);
		
		this.setPreferredSize(max);
		this.setMinimumSize(max);
		this.setMaximumSize(max);
		this.setSize(max);
		
	}
	
	private void hideType(){
		Dimension preferredSize = typePanel.getPreferredSize();
		// Height 0 means an earlier hideType already collapsed the strip; only the row is reset to
		// min.
		if(preferredSize.height==0){
			this.setPreferredSize(min);
			this.setMinimumSize(min);
			this.setMaximumSize(min);
			this.setSize(min);
			return;
		}
		//为0的时候的SIZE
		Dimension dimension = new Dimension(w,0);
		// The strip is shrunk to zero height as well as hidden, and showType and hideType read
		// that height, 20 or 0, to tell which state it is in.
		typePanel.setPreferredSize(dimension);
		typePanel.setSize(dimension);
		typePanel.setMaximumSize(dimension);
		this.setPreferredSize(min);
		this.setMinimumSize(min);
		this.setMaximumSize(min);
		this.setSize(min);
		
		typePanel.setVisible(false);
	}
	
	public abstract void initChildView();
	
	/**
	 * Same reference-compared background swap as the chat row, without the font hook.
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
