/*
 * Fixed-size chat list row laid out by MigLayout: a 40-pixel avatar column and a growing column
 * with name and time on top, message and unread badge below. The constructor sizes the panel and
 * builds the rows once; subclasses fill the public labels for each row, and isSelect swaps between
 * the selected and normal background.
 */
package app.ui.jListjPanel;

import app.ui.ViewConstant;
import app.ui.widget.NewsPic2;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public abstract class BaseChatListItemJPanel extends JPanel {
	
	public int w = ViewConstant.SIZE_LISTVIEW_WIDTH;
	public int h = ViewConstant.SIZE_LISTVIEW_HEIGHT;
	
	public JPanel leftJPanel = new JPanel();
	public JLabel leftIcon = new JLabel();
	
	private JPanel rightJPanel = new JPanel();
	private JPanel rightJPanel_top = new JPanel();
	private JPanel rightJPanel_bottom = new JPanel();
	public JLabel name = new JLabel();
	public JLabel content = new JLabel();
	public JLabel msgTime = new JLabel();
	public NewsPic2 newsPic = new NewsPic2("");
	
	public BaseChatListItemJPanel(){
		initSelf();
		initView();
	}
	
	private void initSelf(){
		// Preferred, minimum and maximum all get this one size, so layouts that honour them give
		// each row exactly w by h.
		Dimension size = new Dimension(w,h);
		
		this.setPreferredSize(size);
		this.setMinimumSize(size);
		this.setMaximumSize(size);
		this.setSize(size);
		this.setBorder(new EmptyBorder(5, 10, 5, 10));
		
		// First column 40 wide, a 10 gap, then a growing column; a single row 48 high.
		this.setLayout(new MigLayout("insets 1 2 1 1", "[40]10[grow]", "[48]"));
	}
	
	public void initView(){
		//初始化头像
		leftJPanel.add(leftIcon);
		// A null background makes getBackground fall back to the parent's colour, so the row
		// colour set by isSelect shows through.
		leftJPanel.setBackground(null);
		this.add(leftJPanel,"grow");
		
		
		//初始化右边布局
		rightJPanel.setLayout(new BoxLayout(rightJPanel, BoxLayout.Y_AXIS));
		rightJPanel.setBackground(null);
		rightJPanel_top.setLayout(new BoxLayout(rightJPanel_top, BoxLayout.X_AXIS));
		rightJPanel_top.add(name);
		// Glue pushes msgTime to the right edge, away from the name.
		rightJPanel_top.add(Box.createHorizontalGlue());
		rightJPanel_top.add(msgTime);
		rightJPanel_top.setBackground(null);
		rightJPanel.add(rightJPanel_top);
		
		rightJPanel.add(Box.createVerticalStrut(6));
		
		rightJPanel_bottom.setLayout(new BoxLayout(rightJPanel_bottom, BoxLayout.X_AXIS));
		rightJPanel_bottom.add(content);
		rightJPanel_bottom.add(Box.createHorizontalGlue());
		rightJPanel_bottom.add(newsPic);
		// Keeps the badge two pixels off the right edge.
		rightJPanel_bottom.add(Box.createHorizontalStrut(2));
		rightJPanel_bottom.setBackground(null);
		rightJPanel.add(rightJPanel_bottom);
		
		this.add(rightJPanel,"grow");
	}
	
	public abstract void initChildView();
	
	public void isSelect(boolean bol){
		if(bol){
			// Colours are compared by reference, so only the exact constant object counts as
			// already set; the early return skips a repeated setBackground.
			if(this.getBackground()== ViewConstant.COLOR_CHAT_LIST_SELECED_BACKGROUD)
				return;
			this.setBackground(ViewConstant.COLOR_CHAT_LIST_SELECED_BACKGROUD);
		}else{
			if(this.getBackground()==ViewConstant.COLOR_CHAT_LIST_ITEM_BACKGROUD)
				return;
			// initLabelFont runs only when switching to the unselected colour; its body is empty.
			initLabelFont();
			this.setBackground(ViewConstant.COLOR_CHAT_LIST_ITEM_BACKGROUD);
		}
	}
	
	
	private void initLabelFont(){
	}
	
}
