/*
 * Shows a grid of group members in a popup, with each member's avatar and name, fetched over the
 * chat socket in pages of 21. Double-clicking a member opens a chat with them. start() runs
 * initSelf, initView and initListener, then asks for page 1. The reply handler parses the members
 * and passes each page to reflashContent on the Swing event thread, which adds tiles, sizes the
 * grid at seven tiles per row and shows the popup over parentJpanel. Scrolling to the bottom
 * fetches the next page while the server total exceeds the pages loaded, and onDestroy removes
 * listeners and children.
 */
package app.ui.JPopup;

import app.ui.ViewConstant;
import app.ui.componentview.ChatMainTitle;
import app.ui.interf.BaseJPopupMenu;
import app.ui.jPanel.MainJFrame_MainJPanel;
import app.ui.jPanel.MainJFrame_MainJPanel_ChatListJPanel;
import app.ui.jPanel.MainJFrame_MainJPanel_LeftJPanel;
import app.ui.widget.ImageJpanelNew;
import app.uicommand.UiCommandManager;
import app.utils.StringUtils;
import app.dalbeTor.ImageLoaderForPanelNew;
import app.dalbeTor.JViewUtils;
import app.telvivel.bean.Chat;
import app.telvivel.bean.ChatList;
import app.telvivel.bean.ImChatGroupMember;
import app.telvivel.command.Command;
import app.telvivel.netty.ChatService;
import app.telvivel.observer.BaseObservable;
import app.telvivel.observer.ObserverCommand;
import app.telvivel.sqlite.dao.BaseDao;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import org.jb2011.lnf.beautyeye.ch4_scroll.BEScrollBarUI;
import org.json.JSONException;
import org.json.JSONObject;

public class MainJFrame_MainJPanel_ChatJPanel_GroupJPopup extends BaseJPopupMenu{

    private String houseid;

    /**
     * One-based page counter, set to 1 only by this initializer; start() does not reset it.
     */
    private int searchIndex = 1;
    private static final int PAGE_CAPACITY = 21;
    /**
     * Every member received so far. It is never cleared in this class, and its size sets the grid
     * height.
     */
    private List<ImChatGroupMember> AllMembersList = new ArrayList<ImChatGroupMember>();

    /**
     * Total reported by the server. While it is zero, the scroll listener never pages.
     */
    private int AllMemeberCount = 0;

    private JScrollPane jScrollPane;
    private JPanel jPanel;

    private JScrollPane parentJpanel;


    /**
     * Popup position relative to parentJpanel, cast back to int when shown.
     */
    private double x,y;

    public MainJFrame_MainJPanel_ChatJPanel_GroupJPopup(JScrollPane jPanel, String houseid, int x, int y) {
        parentJpanel = jPanel;
        this.houseid = houseid;
        this.x = x;
        this.y = y;
    }

    public void initSelf() {
        setBorder(BorderFactory.createLineBorder(new Color(220, 220, 220)));
    }

    /**
     * Must run before initListener and reflashContent, which both use this scroll pane. The scroll
     * pane is added to the popup only when the first page arrives.
     */
    public void initView() {
        jScrollPane = new JScrollPane();
        jScrollPane.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        jScrollPane.setBackground(ViewConstant.COLOR_DEFAULT_BACKGROUD);
        jScrollPane.getViewport().setBackground(ViewConstant.COLOR_DEFAULT_BACKGROUD);
        jScrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
        jScrollPane.getVerticalScrollBar().setUI(new BEScrollBarUI());
        jScrollPane.getHorizontalScrollBar().setUI(new BEScrollBarUI());
    }

    public void initListener() {
        jScrollPane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
            @Override
            public void adjustmentValueChanged(AdjustmentEvent e) {
                // Requests page n+1 only when n times 21 is below the total. For example, with a
                // total of 30, page 1 gives 21 < 30 so page 2 loads; then 42 is not below 30, so
                // paging stops.
                if(searchIndex * PAGE_CAPACITY < AllMemeberCount){
                    // Exact equality means the view must sit exactly at the bottom for a page to
                    // load.
                    if (jPanel.getHeight() - e.getValue() == jScrollPane.getHeight()){
                        System.out.println("翻页");
                        searchIndex ++;
                        SendSocketMessage();
                        System.gc();
                    }
                }
            }
        });
    }

    /**
     * The call order is required: initListener needs the scroll pane from initView, and the
     * request comes last.
     */
    public void start() {
        initSelf();
        initView();
        initListener();
        SendSocketMessage();
    }


    /**
     * Each call gets its own membersList, captured by its handler, so a reply fills only its own
     * page's list. The message carries the page size and page number, for example "21,3" for the
     * third page.
     */
    private void SendSocketMessage(){
        final List<ImChatGroupMember> membersList = new ArrayList<>();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("msgContent", houseid);
        map.put("message", PAGE_CAPACITY + "," + searchIndex);
        Command command = Command.getCommand("getgroupuserlistpaging");
        Chat chat = command.makeChat(map);
        BaseObservable.addTeShuInstructionHandler(chat.command, new BaseObservable.TeShuInstructionHandler() {
            @Override
            public void startInstruction(String str) {
                if(!StringUtils.isNullOrEmpty(str)){
                    JSONObject object = null;
                    try {
                        object = new JSONObject(str);
                        try {
                            AllMemeberCount = Integer.parseInt(object.getString("total"));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // The reply's message holds tab-separated members. An empty first entry
                        // ends processing without touching the view.
                        Chat chat = new Chat(str);
                        String[] members = chat.message.split("\t");
                        if (members.length > 0 && !StringUtils.isNullOrEmpty(members[0])) {

                            for (int i = 0; i < members.length; i++) {
                                ImChatGroupMember imChatGroupMember = new ImChatGroupMember();
                                // Field 0 is the id, field 2 the display name and field 3 the logo
                                // URL. For example, "a:b,x,Ann,u" gives userid "b", imusername
                                // "a:b", truename and nickname "Ann", and logourl "u". With one or
                                // two fields, only userid and truename (the whole of field 0) are
                                // set.
                                String[] strings = members[i].split(",");
                                if (null != strings && strings.length > 0){
                                    if (strings.length >= 1){
                                        String userid = strings[0];
                                        imChatGroupMember.truename = userid;
                                        if(userid.contains(":"))
                                            userid = userid.substring(userid.indexOf(":") + 1);
                                        imChatGroupMember.userid = userid;
                                    }
                                    if (strings.length >= 3){
                                        imChatGroupMember.nickname = strings[2];
                                        imChatGroupMember.imusername = strings[0];
                                        imChatGroupMember.truename = strings[2];
                                    }
                                    if (strings.length >= 4){
                                        imChatGroupMember.logourl = strings[3];
                                    }
                                    AllMembersList.add(imChatGroupMember);
                                    membersList.add(imChatGroupMember);
                                }
                            }
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    reflashContent(membersList);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void endInstruction(String str) {

            }
        });
        ChatService.getInstance().sendSocketMessage(chat.getString());
    }



    /**
     * On page 1 a new FlowLayout panel becomes the scroll pane's view, and the scroll pane is
     * added to the popup. Later pages only append tiles to that panel.
     */
    private void reflashContent(List<ImChatGroupMember> membersList){
        if (searchIndex == 1){
            jPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
            jScrollPane.setViewportView(jPanel);
            add(jScrollPane);
        }
        for (ImChatGroupMember imChatGroupMember : membersList){
            GroupMemberHolder holder = new GroupMemberHolder();
            jPanel.add(holder);
            holder.initData(imChatGroupMember);
        }

        // Rows hold seven tiles, each 110 high, and a partial row still counts. For example, 15
        // members give two full rows plus a partial one, so 330; 14 members give exactly 220.
        int h = AllMembersList.size()%7 == 0 ? AllMembersList.size() / 7 * 110 : (AllMembersList.size() / 7 + 1) * 110;
        Dimension sizeJpanel = new Dimension(525, h);
        jPanel.setPreferredSize(sizeJpanel);
        jPanel.setMinimumSize(sizeJpanel);
        jPanel.setMaximumSize(sizeJpanel);
        jPanel.setSize(sizeJpanel);
        jPanel.setOpaque(false);
        // The scroll pane is 15 wider than the 525 grid and at most 300 tall. A 330 grid therefore
        // scrolls, while a 220 grid fits.
        Dimension size = new Dimension(540, h > 300 ? 300 : h);
        jScrollPane.setPreferredSize(size);
        jScrollPane.setMinimumSize(size);
        jScrollPane.setMaximumSize(size);
        jScrollPane.setSize(size);
        jScrollPane.setOpaque(false);
        // Shown again for every page, at the stored position.
        show(parentJpanel, (int) x, (int) y);
    }


    /**
     * A 70×110 tile with a 64×64 avatar above the name. It keeps its member for the double-click
     * handler.
     */
    public class GroupMemberHolder extends JPanel {
        JLabel name = new JLabel();
        ImageJpanelNew icon = new ImageJpanelNew();

        int w = 70;
        int h = 110;
        public GroupMemberHolder() {
            setLayout(new MigLayout("insets 5", "[center]", "center"));
            setBackground(new Color(239, 239, 239));

            initView();
        }


        private void initSize(){
            Dimension size = new Dimension(w, h);
            setPreferredSize(size);
            setSize(size);

            Dimension picSize = new Dimension(64, 64);
            icon.setPreferredSize(picSize);
            icon.setSize(picSize);
        }


        private void initView(){
            initSize();
            add(icon, "wrap");
            add(name, "gaptop 5");
            initListener();
        }

        private void initListener(){

        }


        ImChatGroupMember imChatGroupMember;
        public void initData(ImChatGroupMember imChatGroupMember){
            this.imChatGroupMember = imChatGroupMember;
            if (imChatGroupMember == null)
                return;
            if(StringUtils.isNullOrEmpty(imChatGroupMember.truename)){
                name.setText(null);
            }else{
                name.setText(imChatGroupMember.truename);
            }
            // The avatar is loaded later on the event thread, with a default image set before
            // display. Any loading error is only logged.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    try {
                        new ImageLoaderForPanelNew().setDefaultImage("icon_chat_default120.png", 64, 64).display(icon, imChatGroupMember.logourl); //加载网络图片
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });


            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // Only a double click acts. It hides the popup and inserts a ChatList built
                    // from the member through the chat DAO's insertToIM. It then sends
                    // ObserverCommand.Freash to the UI observable, switches the left panel to the
                    // chat list and the main panel to the message view, and finally selects the
                    // new entry.
                    if(e.getClickCount() == 2){
                        MainJFrame_MainJPanel_ChatJPanel_GroupJPopup.this.setVisible(false);
                        ChatList chatList = new ChatList(imChatGroupMember);
                        BaseDao.getChatDao().insertToIM(chatList);
                        BaseObservable.getUIObservable().setData(ObserverCommand.Freash);
                        UiCommandManager.getInstance().dealClassAndMethod(MainJFrame_MainJPanel_LeftJPanel.class, "subShowChatList", new Object[0]);
                        UiCommandManager.getInstance().dealClassAndMethod(MainJFrame_MainJPanel.class, "subShowMessageView", new Object[0]);
                        UiCommandManager.getInstance().dealClassAndMethod(MainJFrame_MainJPanel_ChatListJPanel.class, "selectChatlistItem", new Object[]{chatList});
                    }
                }
            });
        }
    }

    /**
     * Tells ChatMainTitle to run subCloseMore, then removes listeners from the grid and its tiles
     * before removing the children. jPanel is created when the first page arrives, so this expects
     * at least one page to have been shown.
     */
    @Override
    public void onDestroy(Object frame) {
        super.onDestroy(frame);
        UiCommandManager.getInstance().dealClassAndMethod(ChatMainTitle.class, "subCloseMore", new Object[0]);
        try{
            // Errors while removing listeners are only logged, so the teardown continues.
            JViewUtils.removeAllListenerFromJCompoentRecursion(jPanel);
        }catch (Exception e){
            e.printStackTrace();
        }
        jPanel.removeAll();
        System.gc();
        removeAll();
    }
}
