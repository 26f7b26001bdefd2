/*
 * Contact list renderer that refills one panel per call: it sets the name, picks the group or
 * person default icon by whether houseid is empty, and has initType show or hide the header strip
 * from istop before returning itself.
 */
package app.ui.jListjPanel;

import app.utils.StringUtils;
import app.dalbeTor.IconUtils;
import app.telvivel.bean.Contacts;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class ContanctListItemJPanel extends BaseContactListItemJPanel implements ListCellRenderer{

	public ContanctListItemJPanel(){
		super();
	}
	
	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		this.isSelect(isSelected);
		Contacts contact = (Contacts) value;
		name.setText(contact.name);
		//头像的显示
		
		if(StringUtils.isNullOrEmpty(contact.houseid)){
			IconUtils.setImageResourceByName(leftIcon, "icon_chat_default32.png", contact.icon, 32, 32);
		}else{
			IconUtils.setImageResourceByName(leftIcon, "icon_group_default32.png", contact.icon, 32, 32);
		}
		// Needed on every call, because the shared panel may still carry the previous row's strip
		// size.
		initType(contact);
		
		return this;
	}

	@Override
	public void initChildView() {
		
	}


	
}
