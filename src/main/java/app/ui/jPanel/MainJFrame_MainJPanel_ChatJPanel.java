/*
 * Shows one conversation as a title bar, a scrollable transcript and an edit-and-send form, and
 * sends messages for it. subShow stores the selected ChatList, loads its chats from the DAO and
 * rebuilds the transcript as a read-only JTextPane in which every message is an embedded
 * component. subGetMessage appends a single arriving message while capping the transcript at a
 * "more" header plus 20 messages. subSendMessage completes the outgoing field map from the open
 * ChatList, stores and sends the built Chat, then publishes it to the UI observable. chatList and
 * jTextPane are only set by subShow.
 */
package app.ui.jPanel;

import app.ui.JPopup.MainJFrame_MainJPanel_ChatJPanel_GroupJPopup;
import app.ui.ViewConstant;
import app.ui.componentview.ChatMainTitle;
import app.ui.componentview.EditAndSendForm;
import app.uicommand.UiCommandManager;
import app.utils.StringUtils;
import app.telvivel.bean.Chat;
import app.telvivel.bean.ChatList;
import app.telvivel.command.Command;
import app.telvivel.command.basechatitem.BaseChatItemView;
import app.telvivel.comment.ChatInit;
import app.telvivel.netty.ChatService;
import app.telvivel.observer.BaseObservable;
import app.telvivel.sqlite.dao.BaseDao;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import net.miginfocom.swing.MigLayout;

import org.jb2011.lnf.beautyeye.ch4_scroll.BEScrollBarUI;

/**
 * 消息面板
 */
public class MainJFrame_MainJPanel_ChatJPanel extends JPanel {
    /**
     * The conversation currently open; null until subShow runs, and freshChatList and
     * subSendMessage do nothing while it is null.
     */
    private ChatList chatList;

    private JScrollPane chatScrollPane;

    private EditAndSendForm editAndSendForm;

    private ChatMainTitle mainTitle;

    private JTextPane jTextPane;

    /**
     * Chats rendered in the transcript, in document order; index 0 is the synthetic "more" entry
     * once one has been added.
     */
    private List<Chat> list=new ArrayList<>();

    MainJFrame_MainJPanel_ChatJPanel_GroupJPopup mainJFrame_mainJPanel_chatJPanel_groupJPopup;

    public MainJFrame_MainJPanel_ChatJPanel() {
        initCommand();
        initSelf();
        initView();
    }

    private void initCommand() {
        HashMap<String, Class[]> hashMap=new HashMap<>();
        // Each entry pairs a handler name below with the parameter types UiCommandManager is given
        // for it.
        hashMap.put("subShow",new Class[]{ChatList.class});
        hashMap.put("subSendMessage",new Class[]{HashMap.class});
        hashMap.put("subGetMessage",new Class[]{Chat.class});
        hashMap.put("subMoveJPanel",new Class[]{});
        UiCommandManager.getInstance().initClassAndMethod(this,hashMap);
    }

    private void initSelf() {
        setBackground(ViewConstant.COLOR_DEFAULT_BACKGROUD);
        setLayout(new MigLayout("ins 0","[]","top"));
        // Fixed 540×590 on all four size properties, so the parent MigLayout cannot resize this
        // panel.
        Dimension size=new Dimension(540,590);
        setPreferredSize(size);
        setMinimumSize(size);
        setMaximumSize(size);
        setSize(size);
    }

    private void initView() {
        if (mainTitle==null){
            mainTitle=new ChatMainTitle();
        }
        add(mainTitle,"gaptop 0,wrap");

        chatScrollPane =new JScrollPane();
        chatScrollPane.setBackground(ViewConstant.COLOR_DEFAULT_BACKGROUD);
        chatScrollPane.getViewport().setBackground(ViewConstant.COLOR_DEFAULT_BACKGROUD);
        chatScrollPane.setBorder(new EmptyBorder(0,0,0,0));
        chatScrollPane.getHorizontalScrollBar().setUI(null);
        chatScrollPane.getVerticalScrollBar().setUI(new BEScrollBarUI());
        // The "!" makes width and height fixed in MigLayout, so the transcript area stays 545×409
        // however many messages it holds.
        add(chatScrollPane,"gaptop 0,wrap,w 545!,h 409!");

        editAndSendForm=new EditAndSendForm();
        add(editAndSendForm,"gaptop 0,wrap");
    }

    public void showView(){
        // Replaces list with the DAO's chats for the open user_key, and a fresh JTextPane is made
        // so no item panels from the previous conversation remain.
        list =BaseDao.getChatDao().getChatList(chatList.user_key,1);
        jTextPane=new JTextPane();
        jTextPane.setEditable(false);
        jTextPane.setBackground(ViewConstant.COLOR_DEFAULT_BACKGROUD);
        chatScrollPane.setViewportView(jTextPane);
        // With 20 or more chats loaded, a synthetic chat with command "more" and a "view more
        // messages" text is put at index 0 so it renders above the oldest message.
        if (list.size()>=20){
            Chat chatFirst=new Chat();
            chatFirst.command="more";
            chatFirst.message="查看更多消息";
            chatFirst.user_key= chatList.user_key;
            list.add(0,chatFirst);
        }
        if (list!=null&&list.size()>0){
            StyledDocument doc = jTextPane.getStyledDocument();
            for (int i = 0; i < list.size(); i++) {
                Chat chat=list.get(i);
                SimpleAttributeSet attributeSet=new SimpleAttributeSet();
                // Command.getCommand picks the command for this chat, which supplies the item view
                // class; chats with no command, no view class or a view that fails to instantiate
                // are skipped.
                Command command= Command.getCommand(chat);
                if (command==null){
                    continue;
                }
                Class chatItemView = command.getChatItemView(chat);
                if (chatItemView==null){
                    continue;
                }
                BaseChatItemView jPanel=null;
                try {
                    jPanel=(BaseChatItemView) chatItemView.newInstance();
                }catch (Exception e){
                    e.printStackTrace();
                }
                if (jPanel==null){
                    continue;
                }
                jPanel.initData(chat);
                // The item panel is attached as the component attribute of the inserted text, so
                // the pane shows the panel instead of the characters; each item takes exactly two
                // document characters, which freshChatList relies on when it removes by offset.
                StyleConstants.setComponent(attributeSet, jPanel);
                try {
                    doc.insertString( doc.getLength(), "n\n", attributeSet);
                } catch (BadLocationException e) {
                    e.printStackTrace();
                }
            }
        }
        toBottom();
    }

    /**
     * 刷新对话界面,并滚动界面到最底部
     * @param chat
     */
    public void freshChatList(Chat chat){
        // Before any subShow there is no open chat and jTextPane is still null, so arriving
        // messages are ignored.
        if (chatList==null){
            return;
        }
        StyledDocument doc = jTextPane.getStyledDocument();
        // The chat is added to list before the size checks, so the checks already count it.
        list.add(chat);
        try {
            // Caps the transcript at the header plus 20 messages. Example: showView loaded 20
            // chats, so list holds 21 with the header; the new chat makes 22, so the oldest
            // message at index 1 is dropped and offsets 2–3, the item right after the
            // two-character header, are removed. With 19 loaded, the new chat makes 20 and the
            // header is inserted at offset 0 instead.
            if (list.size()>=21){
                list.remove(1);
                doc.remove(2,2);
            }else if (list.size()==20){
                Chat chatFirst=new Chat();
                chatFirst.command="more";
                chatFirst.message="查看更多消息";
                chatFirst.user_key= chatList.user_key;
                list.add(0,chatFirst);
                SimpleAttributeSet attributeSet=new SimpleAttributeSet();
                Command command= Command.getCommand(chatFirst);
                if (command==null){
                    return;
                }
                Class chatItemView = command.getChatItemView(chatFirst);
                if (chatItemView==null){
                    return;
                }
                BaseChatItemView jPanel=null;
                try {
                    jPanel=(BaseChatItemView) chatItemView.newInstance();
                }catch (Exception e){
                    e.printStackTrace();
                }
                if (jPanel==null){
                    return;
                }
                jPanel.initData(chatFirst);
                StyleConstants.setComponent(attributeSet, jPanel);
                try {
                    doc.insertString( 0, "n\n", attributeSet);
                } catch (BadLocationException e) {
                    e.printStackTrace();
                }
            }
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
        // Renders the new chat the same way as showView and appends it at the end of the document.
        SimpleAttributeSet attributeSet=new SimpleAttributeSet();
        Command command= Command.getCommand(chat);
        if (command==null){
            return;
        }
        Class chatItemView = command.getChatItemView(chat);
        if (chatItemView==null){
            return;
        }
        BaseChatItemView jPanel=null;
        try {
            jPanel=(BaseChatItemView) chatItemView.newInstance();
        }catch (Exception e){
            e.printStackTrace();
        }
        if (jPanel==null){
            return;
        }
        jPanel.initData(chat);
        StyleConstants.setComponent(attributeSet, jPanel);
        try {
            doc.insertString( doc.getLength(), "n\n", attributeSet);
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
        toBottom();
    }

    /**
     * 聊天界面滚动到底部
     */
    public void toBottom(){
        // Waits 5 ms on a java.util.Timer thread, then moves to the Swing event thread, so the
        // scroll bar's maximum is read after the pending inserts have had a chance to be laid out.
        Timer timer=new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // Cancelling inside the task ends the timer's background thread after its
                        // single run.
                        timer.cancel();
                        // Maximum minus extent is the largest value the scroll bar accepts, which
                        // is the bottom of the transcript.
                        chatScrollPane.getVerticalScrollBar().setValue(chatScrollPane.getVerticalScrollBar().getModel().getMaximum() - chatScrollPane.getVerticalScrollBar().getModel().getExtent());
                    }
                });
            }
        },5L);
    }

    public void subMoveJPanel(){
       // Only a group chat, one with a non-empty houseid, opens the popup; otherwise nothing
       // happens.
       if (chatList==null|| StringUtils.isNullOrEmpty(chatList.houseid)){
           return;
       }
       // A new popup is made on every call, anchored to the transcript scroll pane and given the
       // group's houseid.
       mainJFrame_mainJPanel_chatJPanel_groupJPopup=new MainJFrame_MainJPanel_ChatJPanel_GroupJPopup(chatScrollPane,chatList.houseid,0,0);
       mainJFrame_mainJPanel_chatJPanel_groupJPopup.start();
    }

    /**
     * Reached through UiCommandManager when a row is selected in the chat list panel; the title is
     * updated first, then the transcript is rebuilt from the database.
     */
    public void subShow(ChatList chatList){
        mainTitle.setChatList(chatList);
        this.chatList= chatList;
        list.clear();
        showView();
    }

    /**
     * Reached through UiCommandManager when the chat list panel's observer sees a Chat for the
     * open conversation, including messages subSendMessage published.
     */
    public void subGetMessage(Chat chat){
        freshChatList(chat);
    }

    /**
     * Fills the caller's map in place. For a direct chat, sendto is the peer's tousername and
     * toTruename its showname; for a group (non-empty houseid), houseid is added, sendto is
     * blanked and toTruename becomes ChatInit.getTruename().
     */
    public void subSendMessage(HashMap<String,String> map){
        if (chatList==null){
            return;
        }
        map.put("sendto",chatList.tousername);
        if (!StringUtils.isNullOrEmpty(chatList.houseid)){
            map.put("houseid",chatList.houseid);
            map.put("sendto","");
        }
        map.put("toTruename",chatList.showname);
        if (!StringUtils.isNullOrEmpty(chatList.houseid)){
            map.put("toTruename", ChatInit.getTruename());
        }
        // The map's "command" entry picks the Command that builds the Chat; it is stored with
        // insertToIM, sent as chat.getString() through ChatService, then published to the UI
        // observable, whose observer in the chat list panel appends it here when it belongs to the
        // open conversation.
        Command command=Command.getCommand(map.get("command"));
        Chat chat=command.makeChat(map);
        BaseDao.getChatDao().insertToIM(chat,true,true);
        ChatService.getInstance().sendSocketMessage(chat.getString());
        BaseObservable.getUIObservable().setData(chat);
    }
}
