/*
 * A modal dialog that searches users over the network by a text key, lists the hits and, on a
 * double click, opens a chat with the chosen user. The key arrives through the command manager,
 * which calls subGetStrForSearch once initCommand has registered it; that method either clears the
 * list or starts a SearchTask. The task builds a JSON request, DES-encrypts it, posts it, then
 * decrypts and parses the reply into ChatSearchInfo off the event thread. Its done() then refills
 * the shared list model on the event thread.
 */
package app.ui.JDialog;

import app.App;
import app.HttpApi.HttpApi;
import app.bean.ChatSearchInfo;
import app.bean.ChatSearchInfo.ChatSearchInfoUser;
import app.ui.ViewConstant;
import app.ui.componentview.SearchNetTitleByWindow;
import app.ui.jListjPanel.SearchNetBuddyListItemJpanel;
import app.ui.jPanel.MainJFrame_MainJPanel;
import app.ui.jPanel.MainJFrame_MainJPanel_ChatListJPanel;
import app.ui.jPanel.MainJFrame_MainJPanel_LeftJPanel;
import app.uicommand.UiCommandManager;
import app.utils.DESUtils;
import app.utils.StringUtils;
import app.dalbeTor.IconUtils;
import app.telvivel.bean.ChatList;
import app.telvivel.observer.BaseObservable;
import app.telvivel.observer.ObserverCommand;
import app.telvivel.sqlite.dao.BaseDao;

import com.google.gson.Gson;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;

import org.json.JSONObject;

public class SearchNetWindow extends JDialog {

    /**
     * Page number, counted from 1; SearchTask turns it into a start offset of (searchIndex - 1) *
     * 20. No method of this class changes it, so searches from here start at offset 0.
     */
    int searchIndex = 1;
    /**
     * The height follows the main window; initStyle takes the search title's height off h to size
     * the scroll pane.
     */
    public int w = 300, h = ViewConstant.SIZE_MAIN_WINDOW_HEIGHT;

    JList<ChatSearchInfoUser> chatList;
    JScrollPane messageAndAddressScrollPane;
    JPanel rootPanel = new JPanel();
    DefaultListModel<ChatSearchInfoUser> chatListModel;
    /**
     * The init order matters: initStyle, called from initView, sizes the scroll pane that initView
     * creates, and initListener attaches to chatList, which also exists only after initView.
     */
    public SearchNetWindow(JFrame fatherWindow){
        super(fatherWindow, true);
        initCommand();
        initSelf();
        initView();
        initListener();
    }
    /**
     * Registers subGetStrForSearch with its single String parameter type so the command manager
     * can invoke it on this instance by name.
     */
    public void initCommand(){
        HashMap<String , Class[]> hashMap =new HashMap<>();
        hashMap.put("subGetStrForSearch",new Class[]{String.class});
        UiCommandManager.getInstance().initClassAndMethod(this,hashMap);
    }

    private void initSelf() {
        this.setTitle("搜索好友");
        this.setResizable(false);
        // Places the dialog 300 pixels to the right of the main window, level with its top edge,
        // so the main window must already exist.
        Point mainWindowPoint  =  App.getInstance().getMainWindow().getLocation();
        this.setLocation(new Point(mainWindowPoint.x+300,mainWindowPoint.y));
        this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        // Setting preferred, minimum, maximum and actual size to the same value keeps the dialog
        // fixed at w by h.
        Dimension  dimension = new Dimension(w , h);
        this.setPreferredSize(dimension);
        this.setMinimumSize(dimension);
        this.setMaximumSize(dimension);
        this.setSize(dimension);
        this.setBackground(ViewConstant.COLOR_CHAT_LIST_ITEM_BACKGROUD);
    }

    private void initView(){
        rootPanel.setLayout(new BoxLayout(rootPanel, BoxLayout.Y_AXIS));
        rootPanel.setBackground(ViewConstant.COLOR_CHAT_LIST_ITEM_BACKGROUD);

        // The Y_AXIS BoxLayout stacks this title above the scroll pane added below.
        SearchNetTitleByWindow searchTitle = new SearchNetTitleByWindow();
        rootPanel.add(searchTitle);

        chatList = new JList();
        // chatList数据绑定
        chatListModel = new DefaultListModel<>();
        chatList.setBorder(new EmptyBorder(0 , 0 , 0 , 0));
        chatList.setModel(chatListModel);
        // 设置单选模式 一次只能选择一个Item
        chatList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // 设置Item得Renderer方式
        chatList.setCellRenderer(new SearchNetBuddyListItemJpanel());
        // 约定ChatList的背景
        chatList.setBackground(ViewConstant.COLOR_CHAT_LIST_ITEM_BACKGROUD);
        // 设置默认的布局方式是一行一个纵向排列的方式
        chatList.setLayoutOrientation(JList.VERTICAL);

        messageAndAddressScrollPane = new JScrollPane(chatList);
        rootPanel.add(messageAndAddressScrollPane);
        this.add(rootPanel);
        initStyle();
    }
    private void initStyle(){
        messageAndAddressScrollPane.setBorder(new EmptyBorder(0 ,0 ,0 ,0));
        // The pane gets the dialog height minus the search title height, so the title and the list
        // together fill h.
        Dimension  dimension = new Dimension(w , h-ViewConstant.SIZE_SEARCH_HEIGHT);
        messageAndAddressScrollPane.setPreferredSize(dimension);
        messageAndAddressScrollPane.setMinimumSize(dimension);
        messageAndAddressScrollPane.setMaximumSize(dimension);
        messageAndAddressScrollPane.setSize(dimension);
        messageAndAddressScrollPane.setBackground( ViewConstant.COLOR_DEFAULT_BACKGROUD);

    }


    private void initListener() {
        chatList.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // Only double clicks act. locationToIndex returns the row nearest the point, so a
                // double click below the last row picks the last row.
                if (e.getClickCount() == 2) {
                    chatList.setSelectedIndex(chatList.locationToIndex(e.getPoint())); // 某一项被选中
                    // The local chatList declared next shadows the field, which is why the field
                    // is reached as SearchNetWindow.this.chatList.
                    SearchNetWindow.this.dispose();
                    ChatList chatList = new ChatList(SearchNetWindow.this.chatList.getSelectedValue());
                    // After saving the entry and signalling a UI refresh, the left panel shows the
                    // chat list, the main panel shows the message view and the chat list panel
                    // selects the new entry, in that order.
                    BaseDao.getChatDao().insertToIM(chatList);
                    BaseObservable.getUIObservable().setData(ObserverCommand.Freash);
                    UiCommandManager.getInstance().dealClassAndMethod(MainJFrame_MainJPanel_LeftJPanel.class , "subShowChatList" );
                    UiCommandManager.getInstance().dealClassAndMethod(MainJFrame_MainJPanel.class , "subShowMessageView" );
                    UiCommandManager.getInstance().dealClassAndMethod(MainJFrame_MainJPanel_ChatListJPanel.class , "selectChatlistItem" , chatList );

                }
            }

        });
    }


    /**
     * Runs one search for one key; a null result means no hits.
     */
    class SearchTask extends SwingWorker<ChatSearchInfo, Void> {
        private String key ;
        public SearchTask(String key) {
            this.key = key;
        }
        @Override
        protected ChatSearchInfo doInBackground() throws Exception {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("name", key);
            // With a page size of 20, page 1 gives start "0" and page 2 gives start "20".
            map.put("start", (searchIndex - 1) * 20 + "");
            map.put("limit", "20");
            map.put("username", "demo_user");
            map.put("pwd", "YOUR_PASSWORD");
            map.put("token",App.getInstance().token);
            map.put("resourceId", String.valueOf(App.getInstance().getUserInfo().getData().getId()));
            Gson gson = new Gson();
            String jsonData = gson.toJson(map);
            Map<String, String> map2 = new HashMap<String, String>();
            try {
                // If encryption throws, the stack trace is printed and map2 stays empty, so the
                // request is posted with no parameters.
                String  regData = DESUtils.encrypt(jsonData, "YOUR_DES_KEY");
                map2.put("OAInterEncryptPara", regData);

            } catch (Exception e2) {
                e2.printStackTrace();
            }
            String url = "https://oajk.example/platform/app/im/UserDetailsAct.do?method=fuzzyQuery";
            String result = HttpApi.postRequestByGBK(url, map2);
            // The reply must be JSON with an OAInterEncrypt field holding the encrypted payload.
            // If that field is missing, getString throws, and get() in done() rethrows the
            // failure.
            JSONObject jasonObject = new JSONObject(result);
            String oaInterEncrypt = jasonObject.getString("OAInterEncrypt");
            String result_login = DESUtils.decrypt(oaInterEncrypt, "YOUR_DES_KEY");
            ChatSearchInfo chatSearchInfo = new Gson().fromJson(result_login , ChatSearchInfo.class);
            // A null result, null hits and an empty hit list all collapse to null, which done()
            // treats as no results.
            if(chatSearchInfo == null || chatSearchInfo.getHits() == null || chatSearchInfo.getHits().size() == 0){
                return  null;
            }
            // Each hit with a non-empty logourl goes to IconUtils.setImageCache while the task is
            // still off the event thread.
            for(ChatSearchInfo.ChatSearchInfoUser chatSearchInfoUser : chatSearchInfo.getHits()){
                if(!StringUtils.isNullOrEmpty(chatSearchInfoUser.logourl)){
                    IconUtils.setImageCache( chatSearchInfoUser.logourl);
                }
            }
            return chatSearchInfo;
        }

        @Override
        protected void done() {
            try {
                // get() rethrows any exception from doInBackground wrapped in an
                // ExecutionException; the catch below then empties the list.
                ChatSearchInfo chatSearchInfo = get();
                if(chatSearchInfo != null && chatSearchInfo.getHits() !=null){
                    SearchNetWindow.this.refreshList(chatSearchInfo.getHits());
                }else{
                    // No hits: the results of an earlier search go.
                    chatListModel.clear();
                }

            } catch (Exception e) {
                e.printStackTrace();
                chatListModel.clear();
            }
        }
    }

    /**
     * Replaces the list contents with the hits, kept in the order the server returned them.
     */
    private void refreshList(List<ChatSearchInfoUser> searchInfoUsers) {
        chatListModel.clear();
        if(chatList== null){
            return;
        }
        for (ChatSearchInfoUser chatUser : searchInfoUsers) {
            chatListModel.addElement(chatUser);
        }
    }

    /**
     * A null or empty key clears the results without sending a request. Each other call starts a
     * new task, and running tasks are not cancelled, so when two overlap, the one that finishes
     * last fills the list.
     */
    public void subGetStrForSearch(String key){
        if (StringUtils.isNullOrEmpty(key)) {
            chatListModel.clear();
            return;
        }
        try {
            SearchTask searchTask = new SearchTask(key);
            searchTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
