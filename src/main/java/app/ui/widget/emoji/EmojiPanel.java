package app.ui.widget.emoji;

import app.ui.componentview.EditAndSendForm;
import app.uicommand.UiCommandManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

/**
 *  表示EMOJI表情的面板
 */
public class EmojiPanel extends JPanel {
	private GridLayout gridLayout;
	private JLabel[] icons;
	private JPopupMenu menu; 
	
	public EmojiPanel(JPopupMenu menu) {
		// 7x15 gives 105 cells. At 420x196 each cell is 28x28, which matches the scaled icon size
		// below.
		this.gridLayout = new GridLayout(7, 15);
		// One label for each EMOJI_SRC entry. EMOJI_WORD is read at the same index, so it must be
		// at least as long.
		this.icons = new JLabel[EmojiConstant.EMOJI_SRC.length];
		this.menu = menu;
		Dimension dimension = new Dimension(420, 196);
		setPreferredSize(dimension);
		setSize(dimension);
		setMaximumSize(dimension);
		setMinimumSize(dimension);
		setLayout(gridLayout);
		initView();
	}

	private void initView() {
		for (int i = 0; i < icons.length; i++) {
			String fileName = EmojiConstant.EMOJI_PATH + EmojiConstant.EMOJI_SRC[i];
			EmojiIcon emojiIcon = new EmojiIcon(getClass().getResource(fileName),EmojiConstant.EMOJI_WORD[i],i);
			emojiIcon.setImage(emojiIcon.getImage().getScaledInstance(28, 28, Image.SCALE_DEFAULT));
			icons[i] = new JLabel(emojiIcon, SwingConstants.CENTER);
			icons[i].setBorder(BorderFactory.createLineBorder(new Color(225,225,225),1));
			icons[i].setToolTipText(EmojiConstant.EMOJI_WORD[i]);
			icons[i].addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// Only a left click picks an emoji.
					if (e.getButton() == MouseEvent.BUTTON1) {
						JLabel cubl = (JLabel) e.getSource();
						EmojiIcon cupic = (EmojiIcon) cubl.getIcon();
						// The border is reset before hiding, so the label does not keep its hover
						// border after the menu closes.
						cubl.setBorder(BorderFactory.createLineBorder(new Color(225,225,225),1));
						menu.setVisible(false);
						// 回调
						UiCommandManager.getInstance().dealClassAndMethod(EditAndSendForm.class, "insertIcon", new Object[]{cupic});
					}

					
				}

				@Override
				public void mouseEntered(MouseEvent e) {
					((JLabel) e.getSource()).setBorder(BorderFactory.createLineBorder(Color.BLUE));
				}

				@Override
				public void mouseExited(MouseEvent e) {
					((JLabel) e.getSource()).setBorder(BorderFactory.createLineBorder(new Color(225,225,225),1));
				}

			});
			add(icons[i]);
		}
	}

	public JLabel[] getIcons() {
		return icons;
	}

}
