package app.ui.widget;

import app.ui.ViewConstant;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

// 关闭
public class CloseIcon extends JLabel{
	
	private final Color defaultColor = new Color(245,245,245); 
    private final Color focusColor = new Color(231,68,80); 
    private final Color forgroundColor = new Color(94,94,94); 

    private int w = 30;
    /**
     * The height is taken from ViewConstant rather than fixed here, unlike the 30 px width.
     */
    private int h = ViewConstant.SIZE_CLOSE_ICON_HEIGHT;
    
    private MouseAdapter mouseAdapter;
    /**
     * Both diagonals of the X use these bounds, which are 7 px wide (12..19) and 6 px tall
     * (20..26).
     */
    private int x1 = 12;
    private int x2 = 19;
    
    private int y1 = 20;
    private int y2 = 26;
    
	boolean in;
	
	public CloseIcon(){
		super();
		
		mouseAdapter = new MyMouseAdapter();
		addMouseListener(mouseAdapter);
		setLayout(null);
		Dimension size = new Dimension(w, h);
    	setPreferredSize(size);
    	setMinimumSize(size);
    	setMaximumSize(size);
    	setSize(size);
    	
		setToolTipText("关闭");
	}


	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		if(!in)
			drawDefault(g);
		else
			drawPressed(g);
	}
	
	
	/**
	 * No background fill here, so whatever super.paintComponent leaves shows behind the cross.
	 */
	protected void drawDefault(Graphics g){
		g.setColor(forgroundColor);
		g.drawLine(x1, y1, x2, y2);
		g.drawLine(x1, y2, x2,y1);
	}
    
    /**
     * On hover the box is filled red and the cross is drawn in white on top of it.
     */
    protected void drawPressed(Graphics g) {
    	g.setColor(focusColor);
		g.fillRect(0, 0, w, h);
        g.setColor(Color.white);
        g.drawLine(x1, y1, x2,y2);
    	g.drawLine(x1, y2, x2,y1);
    }
    
    // 内部类 - 事件鼠标适配器
 	class MyMouseAdapter extends MouseAdapter{
 		
 		/**
 		 * A click clears the hover state, so the icon goes back to its default look even while the
 		 * pointer is still over it.
 		 */
 		@Override
 		public void mouseClicked(MouseEvent e) {
 			super.mouseClicked(e);
 			in = false;
 			CloseIcon.this.repaint();
 		}
 		
 		@Override
 		public void mouseEntered(MouseEvent e) {
 			super.mouseEntered(e);
 			in = true;
 			CloseIcon.this.repaint();
 		}
 		
 		@Override
 		public void mouseExited(MouseEvent e) {
 			super.mouseExited(e);
 			in = false;
 			CloseIcon.this.repaint();
 		}
 		
 	}

	
}
