/*
 * Drives the logged-in client end to end against a stub server. A static setup starts the server
 * and creates peers for ids 1002 and 1003. One message is sent before the client starts, and then
 * the app is launched and logged in. The ordered tests act on that same window and database, and
 * each builds on what earlier ones left, such as the bubbles and unread count of the 李四
 * conversation, so the @Order values must stay in sequence. Helpers read the chat list, the edit
 * form and the message views on the event dispatch thread through onEdt, and poll with waitFor.
 */
package app;

import static app.TestSupport.click;
import static app.TestSupport.find;
import static app.TestSupport.login;
import static app.TestSupport.onEdt;
import static app.TestSupport.openChat;
import static app.TestSupport.startApp;
import static app.TestSupport.startServer;
import static app.TestSupport.text;
import static app.TestSupport.waitFor;
import static app.TestSupport.waitForToast;
import static org.junit.jupiter.api.Assertions.assertEquals;

import app.TestSupport.Peer;
import app.telvivel.bean.Chat;
import app.telvivel.bean.ChatList;
import app.telvivel.bean.Contacts;
import app.telvivel.command.basechatitem.BaseChatItemView;
import app.telvivel.command.basechatitem.MoreView;
import app.telvivel.sqlite.dao.BaseDao;
import app.ui.JDialog.MoreChatDialog;
import app.ui.JPopup.EditAndSendFormJPopup;
import app.ui.componentview.EditAndSendForm;
import app.ui.frame.MainJFrame;
import app.ui.jListjPanel.ChatListItemJPanel;
import app.ui.widget.emoji.EmojiIcon;
import app.ui.widget.emoji.EmojiPopUpUI;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import stub.StubServer;

/**
 * Jobs 5-9 and 12-14: after login, receiving, opening a conversation, sending text and emoji,
 * @mention, history and copy; with offline delivery and routing to group members. zhangsan (1001)
 * is logged in once; lisi (1002) and wangwu (1003) are played by peers.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ChatTest {
    /**
     * The peers stay connected for the whole class, so ordered tests can read, with next, the
     * frames each one received from the client.
     */
    private static Peer lisi;
    private static Peer wangwu;
    /**
     * Found once after login. type, key and every click on its send button act on this one
     * instance.
     */
    private static EditAndSendForm form;

    @BeforeAll
    static void start() throws Exception {
        StubServer server = startServer();
        lisi = new Peer(server, 1002);
        wangwu = new Peer(server, 1003);
        // sent while zhangsan is offline: the server keeps it until zhangsan connects
        say(lisi, "离线时发的");
        // The app starts only after the message is queued, so the order-2 test can see it arrive
        // as an unread row rather than into an open conversation.
        startApp();
        login("zhangsan", "111111");
        // The predicate accepts any form, so this only waits for the edit form to exist once login
        // has finished.
        form = waitFor("edit form", () -> find(EditAndSendForm.class, f -> true));
    }

    @AfterAll
    static void stop() {
        // Closed after all ordered tests, since each test may still read frames from either peer.
        lisi.close();
        wangwu.close();
    }

    @Test
    @Order(1)
    void afterLoginBuddiesAndGroupsAreStoredAndListed() throws Exception {
        // Checks the stored contacts before the UI, by truename. containsAll lets other stored
        // contacts be present alongside the two expected ones.
        waitFor("buddies in im_contact", () -> {
            List<String> names = new ArrayList<>();
            BaseDao.getImChatDao().selectContact("", "").forEach(c -> names.add(c.truename));
            return names.containsAll(List.of("李四", "王五"));
        });
        waitFor("groups in im_chat_group", () -> {
            List<String> names = new ArrayList<>();
            BaseDao.getImChatDao().getListChatGroup("", "").forEach(g -> names.add(g.name));
            return names.containsAll(List.of("项目组", "全体员工"));
        });
        // Sidebar labels are found by tooltip. The contacts view puts buddies and groups in one
        // JList of Contacts, so all four names are checked in that one model.
        click(waitFor("通讯录", () -> find(JLabel.class, l -> "通讯录".equals(l.getToolTipText()))));
        @SuppressWarnings("unchecked")
        JList<Contacts> contacts = waitFor("contact list", () -> find(JList.class, l -> l.getModel().getSize() > 0
                && l.getModel().getElementAt(0) instanceof Contacts));
        waitFor("names listed", () -> {
            List<String> names = new ArrayList<>();
            for (int i = 0; i < contacts.getModel().getSize(); i++) {
                names.add(contacts.getModel().getElementAt(i).name);
            }
            return names.containsAll(List.of("李四", "王五", "项目组", "全体员工"));
        });
        // Returns to the chat view so that later tests find the chat list through chatList.
        click(find(JLabel.class, l -> "聊天".equals(l.getToolTipText())));
    }

    @Test
    @Order(2)
    void messagesSentWhileOfflineAndNowShowAsAnUnreadRowAndFlashTheTray() throws Exception {
        // row is called twice: the first call returns null until the list and the row exist, and
        // the second reads the last message shown in the row.
        waitFor("offline message row", () -> row("李四") != null && "离线时发的".equals(row("李四").msgContent));
        // counted once: the history sync after login (getallbytime) asks only for what is newer than
        // the last local update, which this message's arrival set
        assertEquals("1", badge("李四"));
        // Another visible frame brought to the front takes focus from the main window. A message
        // arriving while the main window is unfocused is what should start the tray flash.
        MainJFrame main = App.getInstance().getMainWindow();
        // the user works in another window: a new message flashes the tray icon (and plays the sound)
        JFrame other = onEdt(() -> {
            JFrame f = new JFrame("other");
            f.setBounds(0, 0, 200, 100);
            f.setVisible(true);
            f.toFront();
            return f;
        });
        waitFor("main window unfocused", () -> !main.isFocused());
        say(lisi, "在吗");
        waitFor("second message", () -> "在吗".equals(row("李四").msgContent));
        // The row is not the open conversation, so the badge goes from 1 to 2 with the new
        // message.
        assertEquals("2", badge("李四"));
        waitFor("tray flashing", main.iconSplashThread::isRunning);
        // Disposing the other frame and refocusing the main window run on the EDT. The wait that
        // follows checks that regaining focus both gives focus back and stops iconSplashThread.
        onEdt(() -> {
            other.dispose();
            main.toFront();
            main.requestFocus();
            return null;
        });
        waitFor("flashing stops with the focus back", () -> main.isFocused() && !main.iconSplashThread.isRunning());
    }

    @Test
    @Order(3)
    void openingTheConversationResetsUnreadAndShowsItsMessages() throws Exception {
        select("李四");
        waitFor("bubbles", () -> List.of("离线时发的", "在吗").equals(bubbles()));
        // newcount is stored as a string, and the badge draws an empty text for a count of zero,
        // as the next assertion expects.
        waitFor("unread reset", () -> "0".equals(row("李四").newcount));
        assertEquals("", badge("李四"));
        // a message into the open conversation: a bubble at once, nothing unread
        say(lisi, "第三条");
        waitFor("new bubble", () -> List.of("离线时发的", "在吗", "第三条").equals(bubbles()));
        // Asserted right after the bubble shows: a message into the open conversation leaves
        // newcount at "0" instead of raising it to 1.
        assertEquals("0", row("李四").newcount);
    }

    @Test
    @Order(4)
    void textWithEmojiWordsIsSentByTheButtonAndByEnterAndTooLongIsRefused() throws Exception {
        // The emoji word is typed as plain bracketed text; it reaches the peer unchanged in the
        // chat frame.
        type("你好[微笑]");
        click(form.send);
        assertEquals("你好[微笑]", lisi.next("chat").getString("message"));
        waitFor("own bubble", () -> bubbles().contains("你好[微笑]"));
        // The last stored chat of the conversation holds the sent text. isComMsg "0" marks it as
        // sent by this client, while a received message has "1" (see the order-5 test).
        Chat stored = last(BaseDao.getChatDao().getChatList(row("李四").user_key, 1));
        assertEquals("你好[微笑]", stored.message);
        assertEquals("0", stored.isComMsg);

        type("回车发送");
        // Enter is sent as a press and a release; afterwards the edit box must be empty, since the
        // message was sent.
        key(KeyEvent.KEY_PRESSED, KeyEvent.VK_ENTER, '\n');
        key(KeyEvent.KEY_RELEASED, KeyEvent.VK_ENTER, '\n');
        assertEquals("回车发送", lisi.next("chat").getString("message"));
        waitFor("bubble of Enter", () -> bubbles().contains("回车发送"));
        assertEquals("", onEdt(() -> form.edit.getText()));

        // 400 characters fit. The 401st is refused with the toast, and the box keeps exactly 400
        // characters.
        type("好".repeat(400));
        type("好");
        waitForToast("文字过长");
        waitFor("edit kept at 400", () -> form.edit.getText().length() == 400);
        // Clears the box so the next ordered test starts with empty text.
        onEdt(() -> {
            form.edit.setText(null);
            return null;
        });
    }

    @Test
    @Order(5)
    void anEmojiFromThePickerGoesIntoTheEditBoxAndIsSentAsItsWord() throws Exception {
        // Opens the picker. The emoji label is found inside the picker by its tooltip, which is
        // the word that gets sent.
        click(form.emojiLabel);
        EmojiPopUpUI picker = waitFor("emoji picker", () -> find(EmojiPopUpUI.class, p -> true));
        click(find(picker, JLabel.class, l -> "[微笑]".equals(l.getToolTipText())));
        // The box holds the word as text, while character 0 carries an EmojiIcon attribute, so the
        // icon is what is shown.
        waitFor("emoji in the edit box", () -> form.edit.getText().startsWith("[微笑]")
                && StyleConstants.getIcon(form.edit.getStyledDocument().getCharacterElement(0).getAttributes()) instanceof EmojiIcon);
        click(form.send);
        // trim removes the space that follows the emoji icon in the box.
        assertEquals("[微笑]", lisi.next("chat").getString("message").trim());
        // a received emoji word shows as its icon
        say(lisi, "[微笑]");
        // Takes the bottom bubble by screen position. It must be a received one (isComMsg "1")
        // whose first character is drawn as an EmojiIcon.
        waitFor("received emoji as an icon", () -> {
            List<BaseChatItemView> items = items(App.getInstance().getMainWindow());
            BaseChatItemView item = items.get(items.size() - 1);
            Element e = item.textPane.getStyledDocument().getCharacterElement(0);
            return "1".equals(item.mChat.isComMsg) && StyleConstants.getIcon(e.getAttributes()) instanceof EmojiIcon;
        });
    }

    @Test
    @Order(6)
    void groupChatReachesEveryOtherMemberWithTheAtList() throws Exception {
        // houseid 2001 is the 项目组 group. lisi receiving wangwu's message shows that the server
        // routes it to the other members.
        wangwu.send(Map.of("command", "group_chat", "houseid", "2001", "message", "大家好"));
        assertEquals("大家好", lisi.next("group_chat").getString("message"));
        waitFor("group row", () -> row("项目组") != null);
        select("项目组");
        waitFor("group bubble", () -> List.of("大家好").equals(bubbles()));

        // The @ goes in as text first. The key release that follows carries '@' and opens the
        // member popup without adding a second character.
        type("请 @");
        key(KeyEvent.KEY_RELEASED, KeyEvent.VK_2, '@');
        EditAndSendFormJPopup members = waitFor("member popup", () -> find(EditAndSendFormJPopup.class, p -> true));
        // Clicking a member in the popup completes the mention, so the box reads "请 @李四".
        click(waitFor("李四 in the popup", () -> find(members, JLabel.class, l -> "李四".equals(l.getText()))));
        waitFor("name inserted", () -> "请 @李四".equals(form.edit.getText()));
        type(" 开会");
        click(form.send);
        // Both other members receive the message, and its msgContent JSON lists the mentioned user
        // as "oa:1002,".
        for (Peer member : new Peer[]{lisi, wangwu}) {
            JSONObject got = member.next("group_chat");
            assertEquals("请 @李四 开会", got.getString("message"));
            assertEquals("oa:1002,", new JSONObject(got.getString("msgContent")).getString("atlist"));
        }
        // not echoed to the sender: once wangwu's next message is in, the own one shows once
        wangwu.send(Map.of("command", "group_chat", "houseid", "2001", "message", "收到"));
        waitFor("bubbles", () -> List.of("大家好", "请 @李四 开会", "收到").equals(bubbles()));
    }

    @Test
    @Order(7)
    void theLatestTwentyShowAndOlderPagesAreInTheHistoryDialog() throws Exception {
        // Adds 25 messages to the 李四 conversation, which already holds 7: the offline one, 在吗,
        // 第三条, two texts, one emoji sent and one emoji received.
        for (int i = 1; i <= 25; i++) {
            say(lisi, "历史" + i);
        }
        waitFor("last message", () -> "历史25".equals(row("李四").msgContent));
        select("李四");
        List<String> latest = new ArrayList<>();
        // Only the newest 20 show: 历史6 to 历史25, because 25 - 20 + 1 = 6.
        for (int i = 6; i <= 25; i++) {
            latest.add("历史" + i);
        }
        waitFor("latest 20", () -> latest.equals(bubbles()));
        MoreView more = onEdt(() -> find(App.getInstance().getMainWindow(), MoreView.class, v -> true));
        // the dialog is modal: click without waiting for it to close
        SwingUtilities.invokeLater(() -> more.content.dispatchEvent(new MouseEvent(more.content, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
        // Page 1 of the dialog repeats the 20 shown. Page 2 holds the remaining 12: the 7 earlier
        // messages plus 历史1 to 历史5, oldest first.
        MoreChatDialog dialog = waitFor("history dialog", () -> find(MoreChatDialog.class, d -> true));
        waitFor("page 1", () -> latest.equals(texts(items(dialog))));
        click(text("下一页"));
        waitFor("page 2", () -> {
            List<String> page = texts(items(dialog));
            return page.size() == 12 && "离线时发的".equals(page.get(0)) && "历史5".equals(page.get(11));
        });
        onEdt(() -> {
            dialog.dispose();
            return null;
        });
        // one more into the open conversation: still the latest 20
        say(lisi, "历史26");
        // Dropping 历史6 and adding 历史26 slides the window by one, so 20 bubbles stay shown.
        latest.remove(0);
        latest.add("历史26");
        waitFor("latest 20 after a new one", () -> latest.equals(bubbles()));
    }

    @Test
    @Order(8)
    void copyPutsABubblesTextOnTheClipboard() throws Exception {
        // The bottom bubble is 历史26, the last message of the order-7 test.
        BaseChatItemView last = onEdt(() -> {
            List<BaseChatItemView> items = items(App.getInstance().getMainWindow());
            return items.get(items.size() - 1);
        });
        // A right-button press flagged as a popup trigger opens the bubble's context menu, where
        // 复制 is then clicked.
        onEdt(() -> {
            last.textPane.dispatchEvent(new MouseEvent(last.textPane, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    MouseEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3));
            return null;
        });
        click(text("复制"));
        waitFor("clipboard", () -> "历史26".equals(Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor)));
    }

    // ------------------------------------------------------------------ helpers

    private static void say(Peer peer, String message) throws Exception {
        // Every peer message goes to zhangsan as a one-to-one chat addressed to oa:1001.
        peer.send(Map.of("command", "chat", "sendto", "oa:1001", "message", message));
    }

    @SuppressWarnings("unchecked")
    private static JList<ChatList> chatList() {
        // The chat list is told apart from other JLists by its ChatListItemJPanel renderer.
        return find(JList.class, l -> l.getCellRenderer() instanceof ChatListItemJPanel);
    }

    /** The chat-list row shown under that name, or null. */
    private static ChatList row(String name) throws Exception {
        // The list may be null before the chat view exists; the loop guard then returns null
        // instead of failing.
        return onEdt(() -> {
            JList<ChatList> list = chatList();
            for (int i = 0; list != null && i < list.getModel().getSize(); i++) {
                if (name.equals(list.getModel().getElementAt(i).showname)) {
                    return list.getModel().getElementAt(i);
                }
            }
            return null;
        });
    }

    /** The unread badge as the list draws the row. */
    private static String badge(String name) throws Exception {
        // Renders the row through the list's own renderer as unselected and unfocused at index 0,
        // and reads newsPic, so the badge text is what the user would see.
        return onEdt(() -> {
            JList<ChatList> list = chatList();
            ChatListItemJPanel r = (ChatListItemJPanel) list.getCellRenderer()
                    .getListCellRendererComponent(list, row(name), 0, false, false);
            return r.newsPic.getText();
        });
    }

    /** Clicks the chat-list row of that name. */
    private static void select(String name) throws Exception {
        openChat(r -> name.equals(r.showname));
    }

    /** Types the text at the caret of the edit box, as the keyboard does. */
    private static void type(String s) throws Exception {
        onEdt(() -> {
            // replaceSelection inserts at the caret and replaces any selected text. Unlike
            // setText, it keeps what is already there, so successive calls build up one message.
            form.edit.replaceSelection(s);
            return null;
        });
    }

    private static void key(int id, int code, char c) throws Exception {
        onEdt(() -> {
            // The event carries no modifiers; callers send press and release separately where both
            // are needed.
            form.edit.dispatchEvent(new KeyEvent(form.edit, id, System.currentTimeMillis(), 0, code, c));
            return null;
        });
    }

    /** The message rows (not the "more" row) under the root, top to bottom. */
    private static List<BaseChatItemView> items(Container root) {
        List<BaseChatItemView> out = new ArrayList<>();
        collect(root, out);
        // Sorting by the y position relative to root gives top-to-bottom display order, whatever
        // the order of components in the container tree.
        out.sort(Comparator.comparingInt(i -> SwingUtilities.convertPoint(i, 0, 0, root).y));
        return out;
    }

    private static void collect(Container c, List<BaseChatItemView> out) {
        for (Component child : c.getComponents()) {
            // MoreView is a BaseChatItemView but is skipped. A matched bubble is not searched
            // further, so nested views inside it are not collected.
            if (child instanceof BaseChatItemView && !(child instanceof MoreView)) {
                out.add((BaseChatItemView) child);
            } else if (child instanceof Container) {
                collect((Container) child, out);
            }
        }
    }

    private static List<String> texts(List<BaseChatItemView> items) {
        List<String> out = new ArrayList<>();
        items.forEach(i -> out.add(i.textPane.getText().trim())); // an emoji icon is followed by a space
        return out;
    }

    /** The texts of the bubbles in the main window's open conversation. */
    private static List<String> bubbles() throws Exception {
        // Runs on the EDT because it walks the live component tree of the main window.
        return onEdt(() -> texts(items(App.getInstance().getMainWindow())));
    }

    private static <T> T last(List<T> list) {
        // Throws on an empty list; callers use it only where at least one item is known to exist.
        return list.get(list.size() - 1);
    }
}
