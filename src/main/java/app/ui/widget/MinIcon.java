package app.ui.widget;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

// 缩小
public class MinIcon extends JLabel{
	
	private final Color defaultColor = new Color(245,245,245); 
    private final Color focusColor = new Color(229,229,229); 
    private final Color forgroundColor = new Color(94,94,94); 

    private int w = 30;
    /**
     * A fixed 30x36 box. Preferred, minimum and maximum sizes are all set to it below.
     */
    private int h = 36;
    
    private MouseAdapter mouseAdapter = new MyMouseAdapter();
	/**
	 * True only while the pointer is inside. paintComponent uses it to pick the fill.
	 */
	boolean in;
	
	public MinIcon(){
		super();
		
		addMouseListener(mouseAdapter);
		setLayout(null);
		Dimension size = new Dimension(w, h);
    	setPreferredSize(size);
    	setMinimumSize(size);
    	setMaximumSize(size);
    	setSize(size);
    	
		setToolTipText("最小化");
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
	 * Only the dash is drawn, with no fill, so the parent background shows through.
	 */
	protected void drawDefault(Graphics g){
		g.setColor(forgroundColor);
		// An 8 px horizontal dash (x 11..19) at y=25, in the lower part of the 36 px height.
		g.drawLine(11, 25, 19,25);
	}
    
    protected void drawPressed(Graphics g) {
    	g.setColor(focusColor);
		g.fillRect(0, 0, w, h);
        g.setColor(forgroundColor);
        g.drawLine(11, 25,19, 25);
    }
    
    // 内部类 - 事件鼠标适配器
 	class MyMouseAdapter extends MouseAdapter{
 		
 		@Override
 		public void mouseEntered(MouseEvent e) {
 			super.mouseEntered(e);
 			in = true;
 			MinIcon.this.repaint();
 		}
 		
 		@Override
 		public void mouseExited(MouseEvent e) {
 			super.mouseExited(e);
 			in = false;
 			MinIcon.this.repaint();
 		}
 		
 	}

	
}
