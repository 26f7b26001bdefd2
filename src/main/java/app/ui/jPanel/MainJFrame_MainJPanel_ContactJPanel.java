/*
 * Shows the detail area for a selected contact. A Contacts object arrives through the registered
 * subShowView command, and its type field decides between the friend detail panel and the group
 * detail panel. The chosen child replaces everything currently in this panel. Both children are
 * created lazily on first use, kept in public fields and reused, and each gets the same Contacts
 * through its own subShowView command.
 */
package app.ui.jPanel;

import app.ui.ViewConstant;
import app.ui.componentview.ContactMainTitle;
import app.uicommand.UiCommandManager;
import app.telvivel.bean.Contacts;

import java.util.HashMap;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * 联系人面板：按类型切换显示好友详情或群组详情
 */
public class MainJFrame_MainJPanel_ContactJPanel extends JPanel {
	
	public MainJFrame_MainJPanel_ContactJPanel_ContactJPanel mainJFrame_mainJPanel_contactJPanel_contactJPanel;
	public MainJFrame_MainJPanel_ContactJPanel_GroupJPanel mainJFrame_mainJPanel_contactJPanel_groupJPanel;
	
	
	
	public MainJFrame_MainJPanel_ContactJPanel() {
		initCommand();
		initSelf();
	}

	/**
	 * Registers subShowView with a single Contacts parameter for this instance, so that it can be
	 * reached by class and method name through UiCommandManager.dealClassAndMethod.
	 */
	private void initCommand() {
		HashMap<String, Class[]> map = new HashMap<String, Class[]>();
		map.put("subShowView", new Class[] { Contacts.class});
		UiCommandManager.getInstance().initClassAndMethod(this, map);
	}

	private void initSelf() {
		this.setBackground(ViewConstant.COLOR_DEFAULT_BACKGROUD);
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		// This title shows only until the first subShowView call, which removes it along with
		// everything else.
		ContactMainTitle mainTitle = new ContactMainTitle();
		this.add(mainTitle);
	}
	
	
	private void showContactView(Contacts contacts){
		// Clearing first keeps exactly one child on screen; a cached child is re-added rather than
		// rebuilt.
		this.removeAll();
		if (mainJFrame_mainJPanel_contactJPanel_contactJPanel==null) {
			mainJFrame_mainJPanel_contactJPanel_contactJPanel = new MainJFrame_MainJPanel_ContactJPanel_ContactJPanel();
		}
		this.add(mainJFrame_mainJPanel_contactJPanel_contactJPanel);
		UiCommandManager.getInstance().dealClassAndMethod(MainJFrame_MainJPanel_ContactJPanel_ContactJPanel.class, "subShowView",
				new Object[]{contacts});
		
		
		// Refresh after the swap so the new child is laid out and drawn.
		this.updateUI();
		this.repaint();
	}
	
	private void showGroupView(Contacts contacts){
		this.removeAll();
		if (mainJFrame_mainJPanel_contactJPanel_groupJPanel==null) {
			mainJFrame_mainJPanel_contactJPanel_groupJPanel = new MainJFrame_MainJPanel_ContactJPanel_GroupJPanel();
		}
		this.add(mainJFrame_mainJPanel_contactJPanel_groupJPanel);
		UiCommandManager.getInstance().dealClassAndMethod(MainJFrame_MainJPanel_ContactJPanel_GroupJPanel.class, "subShowView",
				new Object[]{contacts});
		
		this.updateUI();
		this.repaint();
	}
	
	
	public void subShowView(Contacts contacts){
		
		// contacts must not be null, because its type is read here; only the value 群组 selects the
		// group view, and any other value, including null, goes to the friend view.
		if ("群组".equals(contacts.type)) {
			this.showGroupView(contacts);
		}else{
			this.showContactView(contacts);
		}
	}

}
