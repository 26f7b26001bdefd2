package app.ui.widget.emoji;

import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;

public class EmojiIcon extends ImageIcon {
	private String wrod;
	private URL resource;
	private int index;
	
	public EmojiIcon(URL resource,String wrod,int index) {
		super(Toolkit.getDefaultToolkit().getImage(resource)) ;
		this.wrod = wrod;
		this.resource = resource;
		this.index = index;
	}
	
	/**
	 * Word and index are parsed from an emoji_N.png file name. Any other name gives index -1 and a
	 * null word.
	 */
	public EmojiIcon(URL resource) {
		super(Toolkit.getDefaultToolkit().getImage(resource)) ;
		this.wrod = EmojiUtils.getWordByURL(resource);
		this.resource = resource;
		this.index = EmojiUtils.getIndexByURL(resource);
	}

	public String getWrod() {
		return wrod;
	}

	public URL getResource() {
		return resource;
	}

	public int getIndex() {
		return index;
	}
	
}
