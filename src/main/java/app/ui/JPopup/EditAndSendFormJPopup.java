/*
 * Shows a popup of group members fetched page by page over the chat socket, and passes the clicked
 * member to the owning EditAndSendForm through UiCommandManager's insertAt call. startShow resets
 * the paging state, builds a fresh scroll pane and asks for page 1. Each request first registers a
 * reply handler keyed by the command and then sends the message. The handler parses the member
 * text and hands each page to reflashContent on the Swing event thread, which appends rows,
 * resizes and shows the popup. Scrolling to the bottom asks for the next page while the server's
 * total exceeds the pages already loaded.
 */
package app.ui.JPopup;

import app.ui.ViewConstant;
import app.ui.componentview.EditAndSendForm;
import app.uicommand.UiCommandManager;
import app.utils.StringUtils;
import app.telvivel.bean.Chat;
import app.telvivel.bean.ImChatGroupMember;
import app.telvivel.command.Command;
import app.telvivel.netty.ChatService;
import app.telvivel.observer.BaseObservable;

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

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class EditAndSendFormJPopup extends JPopupMenu{


    /**
     * Sent as msgContent in every page request.
     */
    private String houseid;

    /**
     * One-based number of the last page requested. The reply handler and reflashContent read it to
     * tell the first page from later ones.
     */
    private int searchIndex = 1;
    private static final int PAGE_CAPACITY = 21;
    private List<ImChatGroupMember> AllMembersList = new ArrayList<ImChatGroupMember>();

    /**
     * Total member count from the reply's "total" field. It stays zero until the first reply, and
     * while it is zero the scroll listener never pages.
     */
    private int AllMemeberCount = 0;

    private JScrollPane jScrollPane;
    private JPanel jPanel;

    private EditAndSendForm parentJpanel;


    /**
     * Popup position relative to parentJpanel, stored as double and cast back to int when shown.
     */
    private double x,y;

    public EditAndSendFormJPopup(EditAndSendForm jPanel, String houseid, int x, int y) {
        parentJpanel = jPanel;
        this.houseid = houseid;
        this.x = x;
        this.y = y;
    }


    public void startShow(){
        startShowPop();
    }


    /**
     * Outer-instance handle so that GroupMemberHolder's click listener can hide this popup.
     */
    JPopupMenu jPopupMenu = this;

    /**
     * The state is reset and the old content removed before the new scroll pane is added. A
     * repeated startShow therefore starts again at page 1, with no leftover rows and no listener
     * from the previous scroll pane.
     */
    private void startShowPop(){
        searchIndex = 1;
        AllMemeberCount = 0;
        AllMembersList.clear();
        removeAll();
        if(jPanel != null){
            jPanel.removeAll();
        }
        jScrollPane = new JScrollPane();
        jScrollPane.setBackground(ViewConstant.COLOR_DEFAULT_BACKGROUD);
        jScrollPane.getViewport().setBackground(ViewConstant.COLOR_DEFAULT_BACKGROUD);
        jScrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
        add(jScrollPane);
        SendSocketMessage();
        jScrollPane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
            @Override
            public void adjustmentValueChanged(AdjustmentEvent e) {
                // Pages only while pages loaded times PAGE_CAPACITY is under the total. With a
                // total of 50, page 1 gives 21 < 50 and page 2 gives 42 < 50, so page 3 is
                // fetched; after that 63 stops further requests.
                if(searchIndex * PAGE_CAPACITY < AllMemeberCount){
                    // The view counts as scrolled to the bottom only when the panel height minus
                    // the scroll value exactly equals the scroll pane height.
                    if (jPanel.getHeight() - e.getValue() == jScrollPane.getHeight()){
                        System.out.println("翻页");
                        searchIndex ++;
                        SendSocketMessage();
                    }
                }
            }
        });
    }


    /**
     * The message carries the page size and page number joined by a comma, for example "21,2" for
     * the second page. The reply handler is registered before the message is sent.
     */
    private void SendSocketMessage(){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("msgContent", houseid);
        map.put("message", PAGE_CAPACITY + "," + searchIndex);
        Command command = Command.getCommand("getgroupuserlistpaging");
        Chat chat = command.makeChat(map);
        BaseObservable.addTeShuInstructionHandler(chat.command, new BaseObservable.TeShuInstructionHandler() {
            @Override
            public void startInstruction(String str) {
                final List<ImChatGroupMember> membersList = new ArrayList<>();
                // A first-page reply drops the members kept from earlier, so a repeated first page
                // does not duplicate entries.
                if (searchIndex == 1){
                    membersList.clear();
                    AllMembersList.clear();
                }
                if(!StringUtils.isNullOrEmpty(str)){
                    JSONObject object = null;
                    try {
                        object = new JSONObject(str);
                        try {
                            // A missing or non-numeric total is only logged, and the previous
                            // count stays.
                            AllMemeberCount = Integer.parseInt(object.getString("total"));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        Chat chat = new Chat(str);
                        // Members are separated by tabs and each member's fields by commas. An
                        // empty first entry means no members, and then the view is not touched or
                        // shown.
                        String[] members = chat.message.split("\t");
                        if (members.length > 0 && !StringUtils.isNullOrEmpty(members[0])) {

                            // Page 1 starts with an entry whose imusername is @all, so it is
                            // listed first and counted in the height.
                            if (searchIndex == 1){
                                ImChatGroupMember imChatGroupMember = new ImChatGroupMember();
                                imChatGroupMember.truename = "所有人";
                                imChatGroupMember.imusername = "@all";
                                imChatGroupMember.nickname = "所有人";
                                AllMembersList.add(imChatGroupMember);
                                membersList.add(imChatGroupMember);
                            }

                            for (int i = 0; i < members.length; i++) {
                                ImChatGroupMember imChatGroupMember = new ImChatGroupMember();
                                // Field 0 is the id, field 2 the display name and field 3 the logo
                                // URL. For example, "a:b,x,Ann,u" gives userid "b" (the text after
                                // the first colon), imusername "a:b", truename and nickname "Ann",
                                // and logourl "u". With fewer than three fields, truename stays
                                // the whole of field 0.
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
                            // Rows are added through invokeLater so that the Swing components
                            // change on the event dispatch thread.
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
     * Page 1 gets a new FlowLayout panel as the scroll pane's view, and later pages append to that
     * panel. A later page therefore relies on the panel that page 1 created.
     */
    private void reflashContent(List<ImChatGroupMember> membersList){
        if (searchIndex == 1){
            jPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
            jScrollPane.setViewportView(jPanel);
        }
        for (ImChatGroupMember imChatGroupMember : membersList){
            GroupMemberHolder holder = new GroupMemberHolder();
            jPanel.add(holder);
            holder.initData(imChatGroupMember);
        }

        // Each entry takes 30 pixels of height. For example, 22 entries give a 660-high panel
        // while the scroll pane is capped at 100, so it scrolls; 2 entries give 60 for both.
        int h = AllMembersList.size() * 30;
        Dimension sizeJpanel = new Dimension(70, h);
        jPanel.setPreferredSize(sizeJpanel);
        jPanel.setMinimumSize(sizeJpanel);
        jPanel.setMaximumSize(sizeJpanel);
        jPanel.setSize(sizeJpanel);
        jPanel.setOpaque(false);
        Dimension size = new Dimension(90, h > 100 ? 100 : h);
        jScrollPane.setPreferredSize(size);
        jScrollPane.setMinimumSize(size);
        jScrollPane.setMaximumSize(size);
        jScrollPane.setSize(size);
        // Each page that arrives shows the popup again at the stored position.
        show(parentJpanel, (int) x, (int) y);
        jPanel.requestFocusInWindow();
    }



    /**
     * A 70×30 row showing a member's truename. Clicking the name hides the popup and passes the
     * member to EditAndSendForm's insertAt.
     */
    public class GroupMemberHolder extends JPanel {
        JLabel name = new JLabel();

        int w = 70;
        int h = 30;
        public GroupMemberHolder() {
            setLayout(new MigLayout("insets 5", "[center]", "center"));
            setBackground(new Color(239, 239, 239));

            initView();
        }


        private void initSize(){
            Dimension size = new Dimension(w, h);
            setPreferredSize(size);
            setSize(size);
        }


        private void initView(){
            initSize();
            add(name, "gaptop 5");
        }

        /**
         * A null member leaves the row blank and adds no listener. An empty truename clears the
         * label text.
         */
        public void initData(final ImChatGroupMember imChatGroupMember){
            if (imChatGroupMember == null)
                return;
            if(StringUtils.isNullOrEmpty(imChatGroupMember.truename)){
                name.setText(null);
            }else{
                name.setText(imChatGroupMember.truename);
            }
            name.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    super.mouseClicked(e);
                    jPopupMenu.setVisible(false);
                    UiCommandManager.getInstance().dealClassAndMethod(EditAndSendForm.class, "insertAt", new Object[]{imChatGroupMember});
                }
            });
        }
    }
}
