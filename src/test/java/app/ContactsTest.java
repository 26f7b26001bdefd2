/*
 * Checks the contacts and group-member views, profiles, local search and the forced-offline screen
 * against a stub server whose data is widened in setup with users 1005 to 1030 and a group 2003
 * holding all thirty. The tests share one logged-in window and run in order. Several open their
 * view through the sidebar first, and the order-4 test reads the chat title that earlier tests
 * left. The order-99 test goes last because it takes the client offline. Helpers find components
 * by class across showing windows and read each member tile by its first label.
 */
package app;

import static app.TestSupport.click;
import static app.TestSupport.clickLater;
import static app.TestSupport.find;
import static app.TestSupport.login;
import static app.TestSupport.onEdt;
import static app.TestSupport.openChat;
import static app.TestSupport.startApp;
import static app.TestSupport.startServer;
import static app.TestSupport.text;
import static app.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.telvivel.bean.Contacts;
import app.telvivel.command.basechatitem.ChatItemLeftView;
import app.ui.JDialog.SearchLocalWindow;
import app.ui.JPopup.MainJFrame_MainJPanel_ChatJPanel_GroupJPopup;
import app.ui.componentview.ChatMainTitle;
import app.ui.componentview.SearchEditText;
import app.ui.componentview.UserDetailPanel;
import app.ui.frame.BreakUI;
import app.ui.jPanel.MainJFrame_MainJPanel_ContactJPanel_ContactJPanel;
import app.ui.jPanel.MainJFrame_MainJPanel_ContactJPanel_GroupJPanel;
import app.ui.jPanel.MainJFrame_MainJPanel_ContactListJPanel;
import app.ui.jPanel.MainJFrame_MainJPanel_LeftJPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import stub.StubServer;

/**
 * Jobs 15-18, 20 and 23: group members (popup and detail, paged), the contacts view, profiles,
 * the local search and the forced offline. Group 2003 "大群" has 30 members: two pages of either size.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ContactsTest {
    /**
     * Kept so later tests can connect peers, such as lisi's group message and the second login of
     * 1001.
     */
    private static StubServer server;

    @BeforeAll
    static void start() throws Exception {
        // Each of the 26 generated users, 1005 to 1030, ends with a comma. members starts with the
        // four fixed ids, so group 2003 gets 4 + 26 = 30 members.
        StringBuilder users = new StringBuilder("\"users\": [");
        StringBuilder members = new StringBuilder("1001, 1002, 1003, 1004");
        for (int id = 1005; id <= 1030; id++) {
            users.append("{\"id\": ").append(id).append(", \"login\": \"u").append(id).append("\", \"password\": \"123456\", ")
                    .append("\"code\": \"555555\", \"truename\": \"成员").append(id).append("\", \"city\": \"杭州\", ")
                    .append("\"department\": \"测试部\", \"phone\": \"1\", \"email\": \"e\"},");
            members.append(", ").append(id);
        }
        server = startServer("\"users\": [", users.toString(), "\"groups\": [", "\"groups\": [{\"id\": 2003, \"name\": \"大群\", "
                + "\"owner\": 1001, \"members\": [" + members + "], \"description\": \"多页\", \"logo\": \"avatars/group.png\"},");
        startApp();
        login("zhangsan", "111111");
    }

    @Test
    @Order(1)
    void contactsViewShowsTheContactAndItsButtonOpensTheChat() throws Exception {
        // The detail panel counts as shown once it contains a label reading 李四; its 进入聊天 button
        // must then put that name in the chat title.
        openInContacts("李四");
        waitFor("detail of 李四", () -> find(MainJFrame_MainJPanel_ContactJPanel_ContactJPanel.class,
                p -> find(p, JLabel.class, l -> "李四".equals(l.getText())) != null));
        click(text("进入聊天"));
        waitFor("chat with 李四", () -> "李四".equals(chatTitle()));
    }

    @Test
    @Order(2)
    void groupDetailPagesItsMembersShowsAProfileAndOpensTheGroupChat() throws Exception {
        openInContacts("大群");
        // The detail pages 30 members as 24 and then 6, so the first page disables 上一页 and the
        // second disables 下一页.
        waitFor("first page", () -> names(MainJFrame_MainJPanel_ContactJPanel_GroupJPanel.GroupMemberHolder.class).size() == 24);
        JButton prev = (JButton) text("上一页"), next = (JButton) text("下一页");
        assertFalse(prev.isEnabled());
        click(next);
        waitFor("second page", () -> names(MainJFrame_MainJPanel_ContactJPanel_GroupJPanel.GroupMemberHolder.class).size() == 6);
        assertTrue(names(MainJFrame_MainJPanel_ContactJPanel_GroupJPanel.GroupMemberHolder.class).contains("成员1030"));
        assertFalse(next.isEnabled());
        click(prev);
        // Returning to the first page is recognised by 李四, who is among the four fixed members at
        // the front.
        waitFor("first page again", () -> names(MainJFrame_MainJPanel_ContactJPanel_GroupJPanel.GroupMemberHolder.class).contains("李四"));
        assertFalse(prev.isEnabled());

        // A single click on a member tile opens that member's profile; the city and company come
        // from 王五's user data.
        clickLater(tile(MainJFrame_MainJPanel_ContactJPanel_GroupJPanel.GroupMemberHolder.class, "王五"), 1);
        UserDetailPanel profile = profile("王五");
        assertEquals("广州", profile.city.getText());
        assertEquals("研发部", profile.company.getText());
        click(profile.closeIcon);

        click(text("进入聊天"));
        // The group chat title begins with the name and the member count in parentheses, here 30.
        waitFor("group chat", () -> chatTitle().startsWith("大群 (30)"));
    }

    @Test
    @Order(3)
    void anotherGroupStartsAtItsFirstPageWithPagesFromItsOwnTotal() throws Exception {
        // Leaves 大群 on its second page, then opens 项目组. The new group must start at page one, and
        // with only 3 members both page buttons stay disabled.
        openInContacts("大群");
        waitFor("first page", () -> names(MainJFrame_MainJPanel_ContactJPanel_GroupJPanel.GroupMemberHolder.class).size() == 24);
        click(text("下一页"));
        waitFor("second page", () -> names(MainJFrame_MainJPanel_ContactJPanel_GroupJPanel.GroupMemberHolder.class).size() == 6);
        openInContacts("项目组");
        waitFor("项目组 members", () -> names(MainJFrame_MainJPanel_ContactJPanel_GroupJPanel.GroupMemberHolder.class)
                .equals(List.of("张三", "李四", "王五")));
        assertFalse(text("上一页").isEnabled());
        assertFalse(text("下一页").isEnabled());
    }

    @Test
    @Order(4)
    void groupTitlePopupPagesOnScrollAndADoubleClickOpensTheMembersChat() throws Exception {
        // Depends on the chat left open by earlier tests; it only reopens 大群 when the title shows
        // something else.
        if (!chatTitle().startsWith("大群")) {
            openInContacts("大群");
            click(text("进入聊天"));
            waitFor("group chat", () -> chatTitle().startsWith("大群"));
        }
        // Clicking the title opens the member popup. It shows 21 members first, unlike the 24 of
        // the detail view.
        click(find(ChatMainTitle.class, t -> true).titleJLabel);
        waitFor("first page", () -> names(MainJFrame_MainJPanel_ChatJPanel_GroupJPopup.GroupMemberHolder.class).size() == 21);
        // A downward wheel rotation of 20 with a scroll amount of 3 reaches the bottom of the
        // popup list. The next page is appended, so the tile count grows from 21 to 30 instead of
        // being replaced by the last 9.
        onEdt(() -> { // the mouse wheel turned down over the members, to the bottom
            JScrollPane pane = find(find(MainJFrame_MainJPanel_ChatJPanel_GroupJPopup.class, p -> true), JScrollPane.class, p -> true);
            pane.dispatchEvent(new MouseWheelEvent(pane, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), 0, 100, 100, 0, false,
                    MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 20));
            return null;
        });
        waitFor("second page", () -> names(MainJFrame_MainJPanel_ChatJPanel_GroupJPopup.GroupMemberHolder.class).size() == 30);
        // A double click (count 2) on a member tile opens a one-to-one chat with that member.
        clickLater(tile(MainJFrame_MainJPanel_ChatJPanel_GroupJPopup.GroupMemberHolder.class, "成员1030"), 2);
        waitFor("chat with 成员1030", () -> "成员1030".equals(chatTitle()));
    }

    @Test
    @Order(5)
    void profilesShowOwnDataAndABubbleSendersWhoseSendButtonOpensTheChat() throws Exception {
        // Clicks the sidebar avatar to open zhangsan's own profile, which has no visible send
        // button.
        clickLater(find(MainJFrame_MainJPanel_LeftJPanel.class, p -> true).mIcon, 1);
        UserDetailPanel own = profile("张三");
        assertEquals("北京", own.city.getText());
        assertEquals("研发部", own.company.getText());
        assertFalse(own.send.isShowing());
        click(own.closeIcon);

        // lisi connects only long enough to post one group message, so that 项目组 gets a left bubble
        // whose avatar can be clicked.
        TestSupport.Peer lisi = new TestSupport.Peer(server, 1002);
        lisi.send(Map.of("command", "group_chat", "houseid", "2001", "message", "大家好", "type", "oa", "clienttype", "pc"));
        lisi.close();
        openInChatList("项目组");
        ChatItemLeftView bubble = waitFor("bubble", () -> find(ChatItemLeftView.class, v -> v.mChat != null && "大家好".equals(v.mChat.message)));
        clickLater(bubble.headerIcon, 1);
        UserDetailPanel other = profile("李四");
        assertEquals("上海", other.city.getText());
        assertEquals("市场部", other.company.getText());
        // The send button of another user's profile opens the chat with that user.
        click(other.send);
        waitFor("chat with 李四", () -> "李四".equals(chatTitle()));
    }

    @Test
    @Order(6)
    void localSearchListsMatchingContactsAndGroupsAndOpensTheChat() throws Exception {
        SearchEditText box = find(SearchEditText.class, s -> true);
        // Clicking the search box opens the local search window. Each search replaces the list,
        // and each word here is expected to match exactly one entry.
        clickLater(box.edit, 1);
        SearchLocalWindow window = waitFor("search window", () -> find(SearchLocalWindow.class, w -> true));
        JList<Contacts> list = find(window, JList.class, l -> true);
        search(window, "小李"); // remarks
        waitFor("李四 listed", () -> listed(list).equals(List.of("李四")));
        search(window, "大");
        waitFor("大群 listed", () -> listed(list).equals(List.of("大群")));
        search(window, "王");
        waitFor("王五 listed", () -> listed(list).equals(List.of("王五")));
        assertEquals("广州", list.getModel().getElementAt(0).city); // from getLotUserDetail, matched to its buddy
        // Double-clicks the first row at its on-screen location; the chat must open and the search
        // window close.
        clickLater(list, onEdt(() -> list.indexToLocation(0)), 2);
        waitFor("chat with 王五", () -> "王五".equals(chatTitle()) && !window.isShowing());
    }

    @Test
    @Order(99)
    void aSecondLoginElsewhereHidesTheMainWindowAndShowsBreakUi() throws Exception {
        // A second connection under zhangsan's own id 1001 is what triggers the forced offline.
        // The test only watches the client's reaction: BreakUI shown and the main window hidden.
        new TestSupport.Peer(server, 1001);
        BreakUI breakUi = waitFor("BreakUI", () -> find(BreakUI.class, w -> true));
        assertTrue(find(breakUi, JLabel.class, l -> "您的账号在另一地点登陆,您被迫下线".equals(l.getText())) != null);
        assertTrue(find(breakUi, JButton.class, b -> "退 出".equals(b.getText())) != null);
        assertFalse(onEdt(() -> App.getInstance().getMainWindow().isShowing()));
    }

    // ---------------------------------------------------------------- helpers

    /** Sidebar address icon, then a click on the row with that name in the contacts list. */
    private static void openInContacts(String name) throws Exception {
        click(waitFor("address icon", () -> find(JLabel.class, l -> "通讯录".equals(l.getToolTipText()))));
        MainJFrame_MainJPanel_ContactListJPanel panel = waitFor("contacts", () -> find(MainJFrame_MainJPanel_ContactListJPanel.class, p -> true));
        JList<Contacts> list = find(panel, JList.class, l -> true);
        // The lambda returns the row index once the name is listed and null before that, so
        // waitFor yields the index to click.
        int row = waitFor(name + " in contacts", () -> {
            for (int i = 0; i < list.getModel().getSize(); i++) {
                if (name.equals(list.getModel().getElementAt(i).name)) {
                    return i;
                }
            }
            return null;
        });
        // indexToLocation is read on the EDT, and a single click at that point selects the row.
        clickLater(list, onEdt(() -> list.indexToLocation(row)), 1);
    }

    private static void openInChatList(String name) throws Exception {
        click(waitFor("message icon", () -> find(JLabel.class, l -> "聊天".equals(l.getToolTipText()))));
        openChat(r -> name.equals(r.showname));
        // startsWith is used because a group title also carries its member count.
        waitFor("chat " + name, () -> chatTitle().startsWith(name));
    }

    private static void search(SearchLocalWindow window, String word) throws Exception {
        onEdt(() -> {
            JTextField edit = find(window, JTextField.class, f -> true);
            // The field gets the word with a leading space, and the search runs on the Enter key
            // press.
            edit.setText(" " + word);
            edit.dispatchEvent(new KeyEvent(edit, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
            return null;
        });
    }

    private static List<String> listed(JList<Contacts> list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            names.add(list.getModel().getElementAt(i).name);
        }
        return names;
    }

    private static String chatTitle() throws Exception {
        return onEdt(() -> {
            ChatMainTitle t = find(ChatMainTitle.class, x -> true);
            // Returns "" rather than null when no title or no text exists, so callers can call
            // equals or startsWith directly.
            return t == null || t.titleJLabel.getText() == null ? "" : t.titleJLabel.getText();
        });
    }

    /** The profile dialog showing that name. */
    private static UserDetailPanel profile(String name) throws Exception {
        return waitFor("profile of " + name, () -> find(UserDetailPanel.class, p -> name.equals(p.name.getText())));
    }

    /** Names of the showing member tiles of that kind. */
    private static <T extends Container> List<String> names(Class<T> tile) {
        // The first JLabel inside a tile is taken as the member's name.
        List<String> names = new ArrayList<>();
        for (T t : all(tile)) {
            names.add(find(t, JLabel.class, l -> true).getText());
        }
        return names;
    }

    private static <T extends Container> T tile(Class<T> tile, String name) throws Exception {
        // Returns null until a tile with that name is showing, so waitFor keeps polling.
        return waitFor("tile " + name, () -> {
            for (T t : all(tile)) {
                if (name.equals(find(t, JLabel.class, l -> true).getText())) {
                    return t;
                }
            }
            return null;
        });
    }

    /**
     * Searches only showing windows and, through collect, only showing components, so tiles of a
     * closed popup or an off-page view are not counted.
     */
    private static <T extends Component> List<T> all(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Window w : Window.getWindows()) {
            if (w.isShowing()) {
                collect(w, type, found);
            }
        }
        return found;
    }

    private static <T extends Component> void collect(Container root, Class<T> type, List<T> found) {
        // Recurses into matches as well, so a match nested inside another match is also collected.
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && c.isShowing()) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                collect((Container) c, type, found);
            }
        }
    }
}
