/*
 * An undecorated, fixed-size window telling the user they were logged off because the account
 * signed in elsewhere. It stacks a draggable header holding the title and a close icon, then the
 * message, then an exit button. Both the close icon and the exit button end the whole process with
 * System.exit(0). The header's press and drag listeners share xx and yy to move the window.
 */
package app.ui.frame;

import app.ui.ViewConstant;
import app.ui.widget.CloseIcon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;

/** 
 * 类描述:断开socket提示
*/
public class BreakUI extends JFrame{
	private int w = ViewConstant.SIZE_DIALOG_WIDTH;
	private int h = ViewConstant.SIZE_DIALOG_HEIGHT;
	private int xx;
	private int yy;
	private Color backColor;

	public BreakUI() {
		backColor=Color.decode("#F5F5F5");
		setUndecorated(true);
		getRootPane().setWindowDecorationStyle(JRootPane.NONE);
		setResizable(false);
		// 获取屏幕属性
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension screenSize = tk.getScreenSize();
		// x and y would centre a window w wide, but the window is w + 20 wide, so it sits 10
		// pixels right of centre. For example, with a 1920-wide screen and w of 400, x is 760 and
		// the window spans 760 to 1180.
		setBounds((int) ((screenSize.getWidth() - w) / 2), (int) ((screenSize.getHeight() - h) / 2), w + 20, h);
		initView();
	}

	private void initView() {
		JPanel root = new JPanel();
		BoxLayout bl = new BoxLayout(root, BoxLayout.Y_AXIS);
		root.setLayout(bl);
		root.setBackground(backColor);

		JComponent headLayout = initHeadViews();

		//布局
		root.add(headLayout);
		// The three vertical glues share the leftover height equally around the message and the
		// button.
		root.add(Box.createVerticalGlue());

		// 中间部分
		JPanel jPanelMiddle = new JPanel();
		JLabel jLabel=new JLabel();
		jLabel.setText("您的账号在另一地点登陆,您被迫下线");
		jPanelMiddle.add(jLabel);
		root.add(jPanelMiddle);
		root.add(Box.createVerticalGlue());
				
		// 退出按钮
		JPanel jPanelBottom = new JPanel();
		JButton button = new JButton();
		button.setText("退 出");
		jPanelBottom.add(button);
		root.add(jPanelBottom);
		
		root.add(Box.createVerticalGlue());

		add(root);
		//监听
		button.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
				System.exit(0);
			}
		});
	}

	private JComponent initHeadViews() {
		// head部分
		JPanel headLayout = new JPanel();
		headLayout.setLayout(new BoxLayout(headLayout, BoxLayout.X_AXIS));

		// 标题
		headLayout.add(Box.createHorizontalStrut(10));
		JLabel title=new JLabel("OA天下聊");
		headLayout.add(title);
		
		headLayout.add(Box.createHorizontalGlue());
		
		// 关闭按钮
		JLabel close=new CloseIcon();
		headLayout.add(close);
		close.addMouseListener(new CloseMouseListener());
		
		headLayout.addMouseListener(new MouseAdapter(){
			@Override
			public void mousePressed(MouseEvent e) {
				super.mousePressed(e);
				// Records the point inside the header where the press happened; the drag listener
				// measures movement from here.
				xx=e.getX();
				yy=e.getY();
			}
		});
		headLayout.addMouseMotionListener(new MouseAdapter(){
			@Override
			public void mouseDragged(MouseEvent e) {
				// Header coordinates move with the window, so the offset from the press point is
				// the drag distance. For example, a press at (50,10) followed by a drag event at
				// (58,13) moves the window by 8 and 3.
				super.mouseDragged(e);
				// Dragging keeps the size set at construction.
				setLocation(getX() + e.getX() - xx, getY() + e.getY() - yy);
			}
		});
		
		return headLayout;
	}
	
	class CloseMouseListener extends MouseAdapter{
		@Override
		public void mouseClicked(MouseEvent e) {
			super.mouseClicked(e);
			System.exit(0);
		}
	}
	
	public static void main(String[] args) throws Exception {
		new BreakUI().setVisible(true);
	}
}
