/*
 * A search title bar that centres one SearchLocalEditTextByWindow vertically in a fixed-size
 * strip. The constructor creates the edit box before initView runs, because initView places it in
 * the inner row.
 */
package app.ui.componentview;

import app.ui.ViewConstant;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

/** 
 * 类描述:@对话窗口搜索topview
*/
@SuppressWarnings("serial")
public class SearchLocalTitleByWindow extends JPanel {

	public int w=ViewConstant.SIZE_MESSAGE_AND_ADDRESS_WIDTH;
	
	public int h=ViewConstant.SIZE_SEARCH_HEIGHT;
	
	public SearchLocalEditTextByWindow searchEditText;
	
	private final Color backColor=new Color(234,234,234);

	public SearchLocalTitleByWindow() {
		super();
		
		searchEditText=new SearchLocalEditTextByWindow();
		
		Dimension size=new Dimension(w,h);
		setPreferredSize(size);
		setMinimumSize(size);
		setMaximumSize(size);
		setSize(size);
		BoxLayout boxLayout=new BoxLayout(this, BoxLayout.Y_AXIS);
		setLayout(boxLayout);
		setBackground(backColor);
		
		// The glue above and below shares the spare height equally, so the row sits in the
		// vertical middle of the bar.
		add(Box.createVerticalGlue());
		add(initView());
		add(Box.createVerticalGlue());
		
		initListener();
	}
	
	private JComponent initView(){
		JPanel jpanel=new JPanel();
		jpanel.setBackground(backColor);
		jpanel.setLayout(new BoxLayout(jpanel, BoxLayout.X_AXIS));
		
		// The row is as wide as the bar but only as tall as the edit box, and the 13-pixel strut
		// indents the box from the left edge.
		Dimension dimension=new Dimension(w,ViewConstant.SIZE_SEARCH_CONTENT_HEIGHT);
		jpanel.setSize(dimension);
		jpanel.setPreferredSize(dimension);
		jpanel.setMaximumSize(dimension);
		jpanel.setMinimumSize(dimension);
		jpanel.add(Box.createHorizontalStrut(13));
		jpanel.add(searchEditText);
		
		return jpanel;
	}

	private void initListener() {}
	
}
