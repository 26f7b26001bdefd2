/*
 * Renderer for chat entries: each call reuses this one panel, casts the value to ChatList and
 * fills avatar, name, time, last message and unread count before returning itself. The avatar uses
 * the group default when houseid is set; otherwise it loads the entry's icon, or the cached
 * contact's logourl looked up by tousername.
 */
package app.ui.jListjPanel;

import app.utils.StringUtils;
import app.dalbeTor.IconUtils;
import app.dalbeTor.OsCache;
import app.telvivel.bean.ChatList;
import app.telvivel.bean.ImContact;

import java.awt.Component;
import java.awt.Font;
import java.text.ParseException;

import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

public class ChatListItemJPanel extends BaseChatListItemJPanel  implements ListCellRenderer{

	public ChatListItemJPanel(){
		super();
	}
	@Override
	public void initChildView() {
	}
	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		this.isSelect(isSelected);
		ChatList chatList = (ChatList) value;
		//头像的显示
		if(StringUtils.isNullOrEmpty(chatList.houseid)){
			if(!StringUtils.isNullOrEmpty(chatList.icon)){
				IconUtils.setImageResourceByName(leftIcon, "icon_chat_default32.png", chatList.icon, 32, 32);
			}else{
				ImContact chatContactCache = OsCache.getOSCacheInstance().getChatContactCache(chatList.tousername);
				// When the cache has no such contact, an empty string goes in place of the logo
				// URL.
				IconUtils.setImageResourceByName(leftIcon, "icon_chat_default32.png", chatContactCache!=null?chatContactCache.logourl:"", 32, 32);
			}
		}else{
			IconUtils.setImageResourceByName(leftIcon, "icon_group_default32.png", chatList.icon, 32, 32);
		}
		// Names over 8 characters are cut: a 10-character name shows its first 8 followed by
		// "...".
		if(!StringUtils.isNullOrEmpty(chatList.showname)&&chatList.showname.length()>8){
			name.setText(chatList.showname.substring(0, 8)+"...");
		}else{
			name.setText(chatList.showname);
		}
		Font font = new Font("宋体", Font.PLAIN, 15);
		name.setFont(font);
		
		try{
			msgTime.setText(StringUtils.isSameDay(chatList.messagetime));
		}catch(ParseException e){
			e.printStackTrace();
			// An unparseable time leaves the label empty instead of keeping the previous row's
			// text.
			msgTime.setText("");
		}
		String message = "";
		// Messages over 12 characters keep 11 plus "...", so a 13-character message shows as 14
		// characters; msgContent must not be null here.
		if(chatList.msgContent.length()>12){
			 message = chatList.msgContent.substring(0, 11)+"...";
		}else{
			 message = chatList.msgContent;
		}
		content.setText(message);
		//设置消息条数，如果为0的话，设置不显示
		if(!"0".equals(chatList.newcount)){
			
			newsPic.setText(chatList.newcount);
			newsPic.setHorizontalAlignment(SwingConstants.CENTER);  
			newsPic.setVisible(true);

			Font font1 = new Font("宋体", Font.PLAIN, 11);
			newsPic.setFont(font1);
		}else{
			// The badge text is cleared; its visibility is not changed on this path.
			newsPic.setText("");
		}
		return this;
	}

}
