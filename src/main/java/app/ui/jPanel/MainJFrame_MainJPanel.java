/*
 * Builds the main window's content panel as one row of three columns: a shared left panel, a list
 * panel and a detail panel. The constructor registers two view-switching handlers with
 * UiCommandManager, pins the panel to the window size, creates the left, chat and chat-list panels
 * and shows the message view. subShowMessageView and subShowContactView each empty the panel and
 * re-add the left panel plus their own pair, creating any missing one first, so each child is
 * built once and keeps its state across switches.
 */
package app.ui.jPanel;

import app.ui.ViewConstant;
import app.uicommand.UiCommandManager;

import java.awt.Dimension;
import java.util.HashMap;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * 主面板面板
 */
public class MainJFrame_MainJPanel extends JPanel {
    public int w=ViewConstant.SIZE_MAIN_WINDOW_WIDTH;

    public int h=ViewConstant.SIZE_MAIN_WINDOW_HEIGHT;

    MainJFrame_MainJPanel_LeftJPanel mainJFrame_mainJPanel_leftJPanel;

    MainJFrame_MainJPanel_ChatJPanel mainJFrame_mainJPanel_chatJPanel;

    MainJFrame_MainJPanel_ChatListJPanel mainJFrame_mainJPanel_messageListJPanel;

    MainJFrame_MainJPanel_ContactListJPanel mainJFrame_mainJPanel_contactListJPanel;

    MainJFrame_MainJPanel_ContactJPanel mainJFrame_mainJPanel_contactJPanel;

    public MainJFrame_MainJPanel() {
        initCommand();
        inifSelf();
        initView();
    }

    private void initCommand() {
        // Maps each handler name that UiCommandManager may invoke on this instance to its
        // parameter types; both view switches take no arguments, hence the empty arrays.
        HashMap<String,Class[]> hashMap=new HashMap<>();
        hashMap.put("subShowMessageView",new Class[]{});
        hashMap.put("subShowContactView",new Class[]{});
        UiCommandManager.getInstance().initClassAndMethod(this,hashMap);
    }

    private void inifSelf() {
        setBackground(ViewConstant.COLOR_DEFAULT_BACKGROUD);
        // The same size is set as preferred, minimum, maximum and current size so the layout
        // manager can neither stretch nor shrink the panel.
        Dimension size=new Dimension(w,h);
        setPreferredSize(size);
        setMinimumSize(size);
        setMaximumSize(size);
        setSize(size);
        // Zero insets, three columns and top alignment; children fill the columns in the order
        // they are added.
        setLayout(new MigLayout("ins 0","[][][]","top"));
    }

    /**
     * The contact panels are not created here; subShowContactView builds them on first use.
     */
    public void initView() {
        mainJFrame_mainJPanel_leftJPanel=new MainJFrame_MainJPanel_LeftJPanel();
        mainJFrame_mainJPanel_chatJPanel=new MainJFrame_MainJPanel_ChatJPanel();
        mainJFrame_mainJPanel_messageListJPanel=new MainJFrame_MainJPanel_ChatListJPanel();
        subShowMessageView();
    }

    public void subShowMessageView(){
        System.gc();
        // removeAll only detaches the children; the fields keep the instances, so the same panels
        // are re-added later.
        removeAll();
        if (mainJFrame_mainJPanel_leftJPanel==null){
            mainJFrame_mainJPanel_leftJPanel =new MainJFrame_MainJPanel_LeftJPanel();
        }
        if (mainJFrame_mainJPanel_chatJPanel==null){
            mainJFrame_mainJPanel_chatJPanel =new MainJFrame_MainJPanel_ChatJPanel();
        }
        if (mainJFrame_mainJPanel_messageListJPanel==null){
            mainJFrame_mainJPanel_messageListJPanel =new MainJFrame_MainJPanel_ChatListJPanel();
        }
        // Add order sets column order: left panel, then list, then detail panel.
        add(mainJFrame_mainJPanel_leftJPanel,"gapleft 0,gaptop 0");
        add(mainJFrame_mainJPanel_messageListJPanel,"gapleft 0,gaptop 0");
        add(mainJFrame_mainJPanel_chatJPanel,"gapleft 0,gaptop 0");
        updateUI();
    }

    public void subShowContactView(){
        System.gc();
        removeAll();
        if (mainJFrame_mainJPanel_leftJPanel==null){
            mainJFrame_mainJPanel_leftJPanel =new MainJFrame_MainJPanel_LeftJPanel();
        }
        if (mainJFrame_mainJPanel_contactListJPanel==null){
            mainJFrame_mainJPanel_contactListJPanel=new MainJFrame_MainJPanel_ContactListJPanel();
        }
        if (mainJFrame_mainJPanel_contactJPanel==null){
            mainJFrame_mainJPanel_contactJPanel=new MainJFrame_MainJPanel_ContactJPanel();
        }
        // This is the same left panel instance the message view uses; removeAll above detached it
        // so it can be added here again.
        add(mainJFrame_mainJPanel_leftJPanel,"gapleft 0,gaptop 0");
        add(mainJFrame_mainJPanel_contactListJPanel,"gapleft 0,gaptop 0");
        add(mainJFrame_mainJPanel_contactJPanel,"gapleft 0,gaptop 0");
        updateUI();
    }
}
