package app.ui.widget.emoji;

import java.awt.Image;
import java.net.URL;

import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class EmojiUtils {
	/**
	 * A case-sensitive exact match against EMOJI_WORD. Null returns false.
	 */
	public static boolean isEmojiStrValide(String emojiStr) {
		for (String s : EmojiConstant.EMOJI_WORD) {
			if (s.equals(emojiStr)) {
				return true;
			}
		}
		return false;
	}

	public static int getIndexByWord(String emojiStr) {
		for (int i = 0; i < EmojiConstant.EMOJI_WORD.length; i++) {
			if (EmojiConstant.EMOJI_WORD[i].equals(emojiStr)) {
				return i;
			}
		}
		// -1 means no match. getIconURLByIndex turns it into null.
		return -1;
	}
	
	public static URL getIconURLByIndex(int index) {
		// An out-of-range index returns null instead of throwing.
		if (index < 0 || index > EmojiConstant.EMOJI_SRC.length - 1) {
			return null;
		}
		String fileName = EmojiConstant.EMOJI_PATH + EmojiConstant.EMOJI_SRC[index];
		return EmojiUtils.class.getResource(fileName);
	}
	
	public static URL getIconURLByEmojiWord(String emojiStr) {
		int index = getIndexByWord(emojiStr);
		return getIconURLByIndex(index);
	}
	
	public static int getIndexByURL(URL url) {
		String str = url.toString();
		String stop = ".png";
		String start = "emoji_";
		if (str.contains(start) && str.contains(stop)) {
			// File numbers are 1-based: ".../emoji_12.png" gives 11. A non-numeric part between
			// the last "emoji_" and ".png" throws NumberFormatException.
			return Integer.parseInt(str.substring(str.lastIndexOf(start) + start.length(), str.lastIndexOf(stop))) - 1;
		}else {
			return -1;
		}
		
	}
	
	public static String getWordByURL(URL url) {
		int index = getIndexByURL(url);
		return getWordIndex(index);
	}
	
	public static String getWordIndex(int index) {
		// Only -1 is guarded. Any other out-of-range index throws ArrayIndexOutOfBoundsException.
		if (index != -1) {
			return EmojiConstant.EMOJI_WORD[index];
		}
		return null;
	}
	
	
	/**
	 *  如果是表情则在文档末尾插入一个图片
	 */
	public static void insertIconToJtextPane(JTextPane textPane,String emojiStr) {
		try {
			StyledDocument document = textPane.getStyledDocument();
			int index ;
			if ((index = EmojiUtils.getIndexByWord(emojiStr)) >= 0) {
				EmojiIcon emojiIcon = new EmojiIcon(EmojiUtils.getIconURLByIndex(index));
	    	  emojiIcon.setImage(emojiIcon.getImage().getScaledInstance(18, 18, Image.SCALE_DEFAULT));
	    	  // Insertion always appends at the end of the document, whatever the caret was
	    	  // before.
	    	  textPane.setCaretPosition(document.getLength());
	    	  SimpleAttributeSet attributeSet=new SimpleAttributeSet();
	    	  StyleConstants.setIcon(attributeSet,emojiIcon);
	    	  // The word itself stays in the document text, and the icon attribute renders the
	    	  // image in its place.
	    	  document.insertString(document.getLength(),emojiStr,attributeSet);
	    	  SimpleAttributeSet attributeSet2=new SimpleAttributeSet();
	    	  // The trailing space has empty attributes, so text typed next does not inherit the
	    	  // icon attribute.
	    	  document.insertString(document.getLength()," ",attributeSet2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
