/*
 * Lists stored conversations in a single-selection JList under a search field and add-buddy label,
 * and drives the chat panel from the selection. Selecting a row remembers it in chatListBean,
 * sends it to EditAndSendForm and MainJFrame_MainJPanel_ChatJPanel through UiCommandManager, and
 * resets its unread count in the database. A UI observer reloads the list from the DAO for every
 * ObserverCommand or Chat it gets, and forwards a Chat to the chat panel when it belongs to the
 * selected conversation. Reloads run on the Swing event thread and reselect chatListBean
 * afterwards.
 */
package app.ui.jPanel;

import app.ui.ViewConstant;
import app.ui.componentview.EditAndSendForm;
import app.ui.componentview.SearchEditText;
import app.ui.frame.MainJFrame;
import app.ui.jListjPanel.ChatListItemJPanel;
import app.ui.widget.AddBuddyLabel;
import app.uicommand.UiCommandManager;
import app.utils.StringUtils;
import app.telvivel.bean.Chat;
import app.telvivel.bean.ChatList;
import app.telvivel.observer.BaseObservable;
import app.telvivel.observer.ObserverCommand;
import app.telvivel.sqlite.dao.BaseDao;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jb2011.lnf.beautyeye.ch4_scroll.BEScrollBarUI;

/**
 * 聊天列表面板
 */
public class MainJFrame_MainJPanel_ChatListJPanel extends JPanel {
    public int w=ViewConstant.SIZE_MESSAGE_AND_ADDRESS_WIDTH;

    public int h=ViewConstant.SIZE_MESSAGE_AND_ADDRESS_HEIGHT;

    JList<ChatList> chatList;

    DefaultListModel<ChatList> chatListModel;

    /**
     * The conversation last opened from the list; kept across reloads so refreshList can reselect
     * it and the listener can skip reopening it.
     */
    private ChatList chatListBean;

    AddBuddyLabel addBuddy=new AddBuddyLabel();

    public MainJFrame_MainJPanel_ChatListJPanel() {
        // initListener needs chatList, which initView creates; initData comes last so the model
        // exists before it is filled.
        initCommand();
        initSelf();
        initView();
        initListener();
        initData();
    }

    private void initCommand() {
        HashMap<String, Class[]> hashMap=new HashMap<>();
        hashMap.put("selectChatlistItem",new Class[]{ChatList.class});
        UiCommandManager.getInstance().initClassAndMethod(this,hashMap);
    }

    public void initSelf() {
        setBackground(ViewConstant.COLOR_CHAT_LIST_ITEM_BACKGROUD);
        setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
        setBorder(new EmptyBorder(0,0,0,0));
    }

    public void initView() {
        SearchEditText searchTitle=new SearchEditText();
        Dimension searchDimension=new Dimension(200,22);
        searchTitle.setSize(searchDimension);
        searchTitle.setPreferredSize(searchDimension);
        searchTitle.setMaximumSize(searchDimension);
        searchTitle.setMinimumSize(searchDimension);
        JPanel titlePane=new JPanel();
        Dimension titleSize=new Dimension(w,ViewConstant.SIZE_SEARCH_HEIGHT);
        titlePane.setPreferredSize(titleSize);
        titlePane.setMaximumSize(titleSize);
        titlePane.setMinimumSize(titleSize);
        titlePane.setSize(titleSize);
        titlePane.setLayout(new BoxLayout(titlePane,BoxLayout.X_AXIS));
        // A 10-pixel strut before the search field and glue before addBuddy push the label to the
        // right edge of the title bar.
        titlePane.add(Box.createHorizontalStrut(10));
        titlePane.add(searchTitle);
        titlePane.add(Box.createHorizontalGlue());
        titlePane.add(addBuddy);
        add(titlePane);
        chatList=new JList<>();
        chatListModel=new DefaultListModel<>();
        chatList.setBorder(new EmptyBorder(0,0,0,0));
        chatList.setModel(chatListModel);
        chatList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        chatList.setCellRenderer(new ChatListItemJPanel());
        chatList.setBackground(ViewConstant.COLOR_CHAT_LIST_ITEM_BACKGROUD);
        chatList.setLayoutOrientation(JList.VERTICAL);
        JScrollPane messageAndAddressScrollPane=new JScrollPane(chatList);
        messageAndAddressScrollPane.setBorder(new EmptyBorder(0,0,0,0));
        messageAndAddressScrollPane.setBackground(ViewConstant.COLOR_DEFAULT_BACKGROUD);
        // No horizontal scroll bar, and the scroll pane is pinned to w×h on all size properties so
        // it does not grow with its rows.
        messageAndAddressScrollPane.setHorizontalScrollBar(null);
        messageAndAddressScrollPane.getVerticalScrollBar().setUI(new BEScrollBarUI());
        Dimension size=new Dimension(w,h);
        messageAndAddressScrollPane.setPreferredSize(size);
        messageAndAddressScrollPane.setMinimumSize(size);
        messageAndAddressScrollPane.setMaximumSize(size);
        messageAndAddressScrollPane.setSize(size);
        add(messageAndAddressScrollPane);
        add(Box.createVerticalGlue());
    }

    public void initListener() {
        // The observer field is initialised at its declaration, which Java runs before the
        // constructor body, so it is already set here.
        BaseObservable.getUIObservable().addObserver(observer);
        chatList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // A null selection occurs when refreshList clears the model; it is ignored so the
                // open chat stays open.
                if (chatList.getSelectedValue()==null){
                    return;
                }
                if ( chatListBean==chatList.getSelectedValue()){
                    return;
                }
                // Reloaded rows are new objects, so identity alone is not enough; a row with the
                // open chat's user_key also counts as already shown, which stops refreshList's
                // reselection from reopening it.
                if ( chatListBean!=null&& chatListBean.user_key.equals(chatList.getSelectedValue().user_key)){
                    return;
                }
                chatListBean =chatList.getSelectedValue();
                UiCommandManager.getInstance().dealClassAndMethod(EditAndSendForm.class,"subShowView",new Object[]{chatListBean});
                // Single quotes are doubled to escape them inside the SQL literal: a key a'b
                // becomes 'a''b'.
                String where=" user_key = '"+String.valueOf(chatListBean.user_key).replace("'","''")+"'";
                BaseDao.getChatDao().updateChatListColum(where,"newcount","0");
                // newcount still holds the value read before the update, so a count other than "0"
                // means the displayed row is stale and the list is reloaded.
                if (!"0".equals(chatListBean.newcount)){
                    initData();
                }
                reFreshChatForm();
            }
        });
        addBuddy.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                Object[] objects=new Object[]{};
                UiCommandManager.getInstance().dealClassAndMethod(MainJFrame.class,"subShowAddBuddySearch",objects);
            }
        });
    }

    public void initData() {
        // Both the DAO read and the model update run later on the Swing event thread, in the order
        // the calls were queued.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                refreshList(getChatListFromDb());
            }
        });
    }

    private List<ChatList> getChatListFromDb() {
        List<ChatList> allList= BaseDao.getChatDao().getAllList();
        return allList;
    }

    private void refreshList(List<ChatList> chats) {
        // Clearing the model drops the selection, which the listener ignores through its null
        // check.
        chatListModel.clear();
        if (chats==null){
            return;
        }
        for ( ChatList chat:chats){
            chatListModel.addElement(chat);
        }
        if (chatListBean!=null){
            // Reselects the open conversation and, through the true argument, scrolls it into
            // view.
            chatList.setSelectedValue(chatListBean,true);
        }
    }

    private Observer observer=new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            // ObserverCommand only needs a reload; arguments of any other type besides Chat are
            // ignored.
            if (arg instanceof ObserverCommand){
                initData();
            }else if (arg instanceof Chat){
                // A Chat whose non-empty user_key equals the selected row's is forwarded to the
                // chat panel and its unread count reset before the reload; any other Chat only
                // triggers a reload.
                if (chatListBean!=null&&arg!=null&&!StringUtils.isNullOrEmpty(((Chat) arg).user_key)&&!StringUtils.isNullOrEmpty(chatListBean.user_key)&& chatListBean.user_key.equals(((Chat)arg).user_key)){
                    reFreshMyChatForm((Chat)arg);
                    String where=" user_key = '"+ String.valueOf(chatListBean.user_key).replace("'","''")+"'";
                    BaseDao.getChatDao().updateChatListColum(where,"newcount","0");
                    initData();
                }else {
                    initData();
                }
            }
        }
    };

    private void reFreshChatForm(){
        if (chatListBean==null){
            return;
        }
        Object[] objects=new Object[]{ chatListBean};
        UiCommandManager.getInstance().dealClassAndMethod(MainJFrame_MainJPanel_ChatJPanel.class,"subShow",objects);
    }

    private  void reFreshMyChatForm(Chat chat){
        Object[] objects=new Object[]{chat};
        // Forwarding is queued on the Swing event thread, like the reload in initData.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                UiCommandManager.getInstance().dealClassAndMethod(MainJFrame_MainJPanel_ChatJPanel.class,"subGetMessage",objects);
            }
        });
    }

    /**
     * Reached through UiCommandManager; selects the first row whose user_key matches, which fires
     * the selection listener and opens that conversation. Being queued with invokeLater, it runs
     * after any reload queued earlier; if no row matches, nothing happens.
     */
    public void selectChatlistItem(ChatList chatListUser){
        if (chatListUser==null){
            return;
        }
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                for (int i=0;i<chatListModel.getSize();i++){
                    ChatList chatListBeanTemp=chatListModel.getElementAt(i);
                    if ( chatListBeanTemp.user_key.equals(chatListUser.user_key)){
                        chatList.setSelectedIndex(i);
                        break;
                    }
                }
            }
        });
    }
}
