/*
 * A fixed-size search box for the local search dialog, with a borderless text field followed by a
 * search icon, laid out left to right. Pressing Enter in the field or clicking the icon sends the
 * field's current text to SearchLocalWindow's subGetStrForSearch through UiCommandManager.
 */
package app.ui.componentview;

import app.ui.JDialog.SearchLocalWindow;
import app.uicommand.UiCommandManager;
import app.dalbeTor.IconUtils;
import app.ui.ViewConstant;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/** 
 * 类描述:@对话窗口搜索topview
*/
@SuppressWarnings("serial")
public class SearchLocalEditTextByWindow extends JPanel {

	public int w=ViewConstant.SIZE_SEARCH_CONTENT_WIDTH;
	
	public int h=ViewConstant.SIZE_SEARCH_CONTENT_HEIGHT;
	
	private Color lineColor=new Color(225,225,223);
	private Color backColor=new Color(239,239,239);
	private Color tipColor=new Color(129,129,129);
	
	private final String tip =" ";
	
	/**
	 * Starts out holding the tip text, so a search made before typing sends that text as it is.
	 * The text is never trimmed before it is sent.
	 */
	public final JTextField edit;
	private final JLabel searchOrClear;

	public SearchLocalEditTextByWindow() {
		super();
		this.edit = new JTextField(tip);
		this.searchOrClear= new JLabel();
		
		// Equal preferred, minimum and maximum sizes stop the enclosing BoxLayout from stretching
		// or shrinking the box.
		Dimension size=new Dimension(w,h);
		setPreferredSize(size);
		setMinimumSize(size);
		setMaximumSize(size);
		setSize(size);
		BoxLayout boxLayout=new BoxLayout(this, BoxLayout.X_AXIS);
		setLayout(boxLayout);
		setBorder(new LineBorder(lineColor));

		initView();
		initListener();
	}

	private void initView() {
		edit.setBorder(new EmptyBorder(0, 0, 0, 0));
		edit.setBackground(backColor);
		edit.setForeground(tipColor);
		add(edit);

		searchOrClear.setIcon(IconUtils.getImageIconResource("search.png"));
		add(searchOrClear);
	}

	private void initListener() {
		searchOrClear.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				startSearch(edit.getText());
			}
		});
		
		edit.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Only Enter starts a search; other keys just edit the text.
				if(e.getKeyCode()==KeyEvent.VK_ENTER){
					startSearch(edit.getText());
				}
			}
		});
	}

	private void startSearch(String word) {
		// A null word becomes the empty string, so the command always receives a String argument.
		if(word==null)word="";
		//开始进行本地搜索
		UiCommandManager.getInstance().dealClassAndMethod(SearchLocalWindow.class, "subGetStrForSearch", new Object[]{word});
	}
}
