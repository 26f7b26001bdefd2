package app.ui.widget;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * A fixed 24x24 button that draws a plus sign and darkens its background while the pointer is over
 * it.
 */
public class AddIcon extends JPanel{
	
	private final Color defaultColor = new Color(220,220,220); 
    private final Color focusColor = new Color(209,209,209); 
    private final Color forgroundColor = new Color(88,88,88); 

    private int w = 24;
    private int h = 24;
    
    private MouseAdapter mouseAdapter = new MyMouseAdapter();
	/**
	 * True only while the pointer is inside. The mouse adapter sets it and paintComponent reads
	 * it.
	 */
	boolean in;
	
	public AddIcon(){
		super();
		
		addMouseListener(mouseAdapter);
		setLayout(null);
		// Preferred, minimum and maximum sizes are all equal, so layout managers can neither
		// stretch nor shrink the icon.
		Dimension size = new Dimension(w, h);
    	setPreferredSize(size);
    	setMinimumSize(size);
    	setMaximumSize(size);
    	setSize(size);
    	
		setToolTipText("发起群聊");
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
	
	
	protected void drawDefault(Graphics g){
		g.setColor(defaultColor);
		g.fillRect(0, 0, w, h);
		g.setColor(forgroundColor);
		// The plus is centred at (12,12) in the 24x24 box, with arms running 6 px each way.
		g.drawLine(6, 12, 18, 12);
		g.drawLine(12, 6, 12, 18);
	}
    
    protected void drawPressed(Graphics g) {
    	g.setColor(focusColor);
		g.fillRect(0, 0, w, h);
        g.setColor(forgroundColor);
        g.drawLine(6, 12, 18, 12);
		g.drawLine(12, 6, 12, 18);
    }
    
    // 内部类 - 事件鼠标适配器
 	class MyMouseAdapter extends MouseAdapter{
 		@Override
 		public void mouseEntered(MouseEvent e) {
 			super.mouseEntered(e);
 			in = true;
 			AddIcon.this.repaint();
 		}
 		
 		@Override
 		public void mouseExited(MouseEvent e) {
 			super.mouseExited(e);
 			in = false;
 			AddIcon.this.repaint();
 		}
 		
 	}

	
}
