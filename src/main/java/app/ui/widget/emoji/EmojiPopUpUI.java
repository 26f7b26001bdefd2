package app.ui.widget.emoji;

import app.ui.interf.BaseJPopupMenu;
import app.dalbeTor.JViewUtils;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JMenuItem;

/**
 * 	表示EMOJI 表情的弹出面板 
 *
 */
public class EmojiPopUpUI  extends BaseJPopupMenu {
	private JMenuItem item;
	EmojiPanel emojiPanel ;
    
    public EmojiPopUpUI(){
    	// 20 px wider and 14 px taller than the 420x196 EmojiPanel it holds.
    	Dimension dimension = new Dimension(440,210);
    	setPreferredSize(dimension);
    	setMaximumSize(dimension);
    	setMinimumSize(dimension);
    	setSize(dimension);
    	setOpaque(false);
        item = new JMenuItem();
        item.setOpaque(false);
        emojiPanel = new EmojiPanel(this);
        item.add(emojiPanel);
        add(item);
    }

    @Override
    public void onHide() {
    	super.onHide();
    	  // Strips listeners from every emoji label on hide. The panel and its labels are created
    	  // only in the constructor.
    	  JLabel[] icons = emojiPanel.getIcons();
    	  if (icons != null) {
			for (JLabel icon : icons) {
				JViewUtils.removeAllListenersByJCompent(icon);
			}
		}
    }
}
