package app.ui.widget;

import app.utils.StringUtils;
import app.dalbeTor.ImageLoaderForPanel;
import app.dalbeTor.ImageUtils;
import app.telvivel.bean.Chat;

import java.awt.Dimension;
import java.awt.Image;
import java.net.URL;

import org.json.JSONObject;

public class ChatImagePanel extends BaseImagePanel {
	private Chat chat;
	
	public static final int MAX_W = 350;
	public static final int MAX_H = 300;
	
	public ChatImagePanel() {
		super();
	}
	
	public ChatImagePanel(Chat chat) {
		super();
		this.chat = chat;
		
		dealChat(chat);
	}
	
	public void setChat(Chat chat) {
		// Passing the same instance again does nothing, so the image is not loaded twice.
		if (this.chat == chat) {
			return;
		}
		this.chat = chat;
		dealChat(chat);
		
	}
	
	@Override
	public void setImg(Image img) {
		// The panel size follows the processed image, not the original one.
		img = ImageUtils.dealImage(img);
		this.img = img;
		w = img.getWidth(null);
		h = img.getHeight(null);
		setAllSize(w,h);
		repaint();
	}
	
	public void dealChat(Chat chat) {
		if (chat == null) return;
		// With no msgContent the preset size is skipped, but the image below is still loaded.
		if (StringUtils.isNullOrEmpty(chat.msgContent)) {
			
		}else {
			try {
				JSONObject json = new JSONObject(chat.msgContent);
				String string = json.getString("size");
				// "size" holds "width*height". For example, "400.0*300.0" gives w=400 and h=300
				// before ImageUtils rescales them. The star is escaped because split takes a
				// regex.
				String[] split = string.split("\\*");
				if (split != null && split.length == 2) {
					w = (int) Float.parseFloat(split[0]);
					h = (int) Float.parseFloat(split[1]);
					Dimension dealImage = ImageUtils.dealImage(new Dimension(w,h));
					setAllSize(dealImage.width, dealImage.height);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// A bad size string is only logged, and loading still runs.
		try {
			new ImageLoaderForPanel().display(this,new URL(chat.message));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
}
