/*
 * Shows an undecorated, centred window with a title strip and one blue, underlined link line;
 * clicking the link opens updateInfo.data.url in the system browser. The constructor stores the
 * UpdateInfo, removes window decorations, places the window, then calls initView, which builds the
 * link and asks initHeadViews for the title strip. The strip does its own dragging through the
 * shared xx and yy fields, and its close icon ends the whole process, not just this window.
 */
package app.ui.frame;

import app.bean.UpdateInfo;
import app.ui.ViewConstant;
import app.ui.widget.CloseIcon;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class UpdateUI extends JFrame{

	private UpdateInfo updateInfo;
	
	private int w = ViewConstant.SIZE_DIALOG_WIDTH;
	private int h = ViewConstant.SIZE_DIALOG_HEIGHT;
	/**
	 * Press offset inside the title strip, recorded on mouse press and read on each drag so the
	 * same point of the window stays under the cursor.
	 */
	private int  xx , yy;
	private Color backColor = Color.decode("#F5F5F5");
	
	public UpdateUI(UpdateInfo updateInfo){
		this.updateInfo = updateInfo;
		setUndecorated(true);
		getRootPane().setWindowDecorationStyle(JRootPane.NONE);
		setResizable(false);
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension screenSize = tk.getScreenSize();
		// Centring uses w and h, while the width and height passed here are 300 and 170; on a
		// 1920x1080 screen x is (1920 - w) / 2.
		this.setBounds((int)((screenSize.getWidth()-w)/2.0), (int)((screenSize.getHeight()-h)/2.0), 300, 170);
		initView();
	}	
	
	private void initView(){
		JPanel root = new JPanel();
		BoxLayout bl = new BoxLayout(root, BoxLayout.Y_AXIS);
		root.setLayout(bl);
		root.setBackground(backColor);
		JComponent headLayout = initHeadViews();
		root.add(headLayout);
		
		String updateStr = "请点击下载最新版本";
		JPanel accountUpdate = new JPanel();
		accountUpdate.setBackground(backColor);
		final JTextPane panel_updateUrl = new JTextPane();
		panel_updateUrl.setBackground(backColor);
		panel_updateUrl.setText(updateStr);
		StyledDocument doc = panel_updateUrl.getStyledDocument();  
		SimpleAttributeSet simpleAttributeSet = new SimpleAttributeSet();
		StyleConstants.setForeground(simpleAttributeSet, Color.blue);
		StyleConstants.setUnderline(simpleAttributeSet, true);
		// Passing true replaces all attributes over the full text length, so every character shows
		// blue and underlined.
		doc.setCharacterAttributes(0, updateStr.length(), simpleAttributeSet, true);
		accountUpdate.add(panel_updateUrl);
		root.add(accountUpdate);
		
		panel_updateUrl.addMouseListener(new MouseListener() {
			@Override
			public void mouseClicked(MouseEvent e) {
				try {
					// The URL is read at click time, not when the view is built, so
					// updateInfo.data must be filled before a click; a malformed string goes to
					// the URISyntaxException branch and a browser failure to the IOException
					// branch, and both are only printed.
					URI uri = new URI(updateInfo.data.url);  
					Desktop.getDesktop().browse(uri);  
				} catch (URISyntaxException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}  
			}
			@Override
			public void mousePressed(MouseEvent e) {}
			@Override
			public void mouseReleased(MouseEvent e) {}
			@Override
			public void mouseEntered(MouseEvent e) {}
			@Override
			public void mouseExited(MouseEvent e) {}
		});
		add(root);
	}
	
	private JComponent initHeadViews() {
		JPanel headLayout = new JPanel();
		headLayout.setBackground(backColor);
		headLayout.setLayout(new BoxLayout(headLayout, BoxLayout.X_AXIS));
		headLayout.add(Box.createHorizontalStrut(10));
		JLabel title = new JLabel("示例公司：OA");
		headLayout.add(title);
		headLayout.add(Box.createHorizontalGlue());
		JLabel close = new CloseIcon();
		headLayout.add(close);
		close.addMouseListener(new CloseMouseListener());
		
		headLayout.addMouseListener(new MouseAdapter() {  
			@Override  
			public void mousePressed(MouseEvent e) {  
				super.mousePressed(e);  
				// Stored relative to the title strip, the component that receives the press.
				xx = e.getX();  
				yy = e.getY();  
			}  
		});  

		headLayout.addMouseMotionListener(new MouseAdapter() {  
			@Override  
			public void mouseDragged(MouseEvent e) {  
				super.mouseDragged(e);  
				// The window moves by the cursor's travel since the press: with xx=40 and a drag
				// event at x=55 it shifts right by 15. The size is set to w and h on every drag.
				setBounds(getX() + e.getX() - xx, getY() +e.getY() - yy, w, h);  
			}  
		}); 
		return headLayout;
	}
	
		
	class CloseMouseListener extends MouseAdapter
	{
		@Override
		public void mouseClicked(MouseEvent e) {
			super.mouseClicked(e);
			// Exits the JVM, so every other open window closes as well.
			System.exit(0);
		}
	}
		
		
	
	public static void main(String[] args) throws Exception{
		new UpdateUI(new UpdateInfo()).setVisible(true);
	}	
}
