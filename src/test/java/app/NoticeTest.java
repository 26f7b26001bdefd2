/*
 * Logs user oa:1001 in, waits until its group list is stored, then connects Peer sessions for
 * users 1002 and 1003 that send group and buddy commands through the server. Each test opens the
 * affected conversation in the chat list and waits for an exact grey notice line. The order is
 * fixed because the tests share state: the first keeps the new group id for the fourth, and the
 * second dissolves group 2002, which the fourth expects gone after a reconnect.
 */
package app;

import static app.TestSupport.find;
import static app.TestSupport.login;
import static app.TestSupport.openChat;
import static app.TestSupport.startApp;
import static app.TestSupport.startServer;
import static app.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.telvivel.bean.ImChatGroup;
import app.telvivel.command.basechatitem.BaseMiddleView;
import app.telvivel.sqlite.dao.BaseDao;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import stub.StubServer;

/**
 * Job 22: group and buddy notices sent by other members (Peers) reach zhangsan's client as grey
 * lines in the right conversation. Groups of stub-data.json: 2001 (owner zhangsan; zhangsan, lisi,
 * wangwu), 2002 (owner lisi; lisi, zhangsan, wangwu, zhaoliu).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NoticeTest {
    /**
     * Chat-list rows are keyed as ME + "_" + the group or buddy id + "chat_".
     */
    private static final String ME = "oa:1001";
    private static StubServer server;
    private static TestSupport.Peer lisi;
    private static TestSupport.Peer wangwu;
    private static String newGroup;

    @BeforeAll
    static void start() throws Exception {
        server = startServer();
        startApp();
        login("zhangsan", "111111");
        // The peers connect only once group 2002 is in chat.db, so their commands reach a client
        // that already has its groups.
        waitFor("groups stored", () -> groups().containsKey("2002"));
        lisi = new TestSupport.Peer(server, 1002);
        wangwu = new TestSupport.Peer(server, 1003);
    }

    @AfterAll
    static void stop() {
        // Only the peer sessions are closed here; the server is not stopped.
        lisi.close();
        wangwu.close();
    }

    @Test
    @Order(1)
    void aGroupAnotherMemberCreatesShowsItsNoticeInTheNewConversation() throws Exception {
        lisi.send(Map.of("command", "batchInviteCreate", "msgContent", "oa:1001,oa:1003"));
        // The reply message is split on commas and its third field is taken as the new group's id.
        newGroup = lisi.next("batchInviteCreate_ret").getString("message").split(",")[2];
        open(ME + "_" + newGroup + "chat_");
        notice("李四邀请张三,王五加入了群聊");
    }

    @Test
    @Order(2)
    void inviteKickExitAndDissolveReadAsTheirCommandsBuildThem() throws Exception {
        lisi.send(Map.of("command", "batchInvite", "message", "2001", "msgContent", "oa:1004"));
        // Both notices land in group 2001's conversation, so one open shows them.
        wangwu.send(Map.of("command", "exitgroup", "message", "2001"));
        open(ME + "_2001chat_");
        notice("李四邀请赵六加入了群聊");
        notice("王五已退出群聊");

        lisi.send(Map.of("command", "kick", "message", "2002", "msgContent", "oa:1003"));
        lisi.send(Map.of("command", "exitgroup", "message", "2002")); // the owner leaving dissolves it
        open(ME + "_2002chat_");
        notice("李四将王五移出群聊");
        notice("该群已解散");
    }

    @Test
    @Order(3)
    void blacklistingTellsTheBuddyInTheirPrivateChat() throws Exception {
        lisi.send(Map.of("command", "movetoteam", "message", "黑名单", "msgContent", ME));
        // A private chat's key uses the buddy's id, here oa:1002.
        open(ME + "_oa:1002chat_");
        notice("李四已将您加入黑名单。");
    }

    @Test
    @Order(4)
    void theGroupListAfterAReconnectHasTheChanges() throws Exception {
        lisi.send(Map.of("command", "modifygroup", "message", newGroup, "msgContent", "新名字"));
        // Waiting for the rename's reply makes sure the server holds the new name before the IM
        // link is dropped.
        lisi.next("modifygroup_ret");
        server.dropIm(1001); // the client reconnects and asks for its groups again
        // The reloaded list must carry the new name and no longer hold 2002, dissolved in the
        // second test.
        waitFor("groups synced", () -> "新名字".equals(groups().get(newGroup)) && !groups().containsKey("2002"));
        // 2001 remains, since only a member who is not its owner exited it.
        assertTrue(groups().containsKey("2001"));
    }

    /** The groups stored in chat.db: id to name. */
    private static Map<String, String> groups() {
        Map<String, String> groups = new HashMap<>();
        // Each row's serverid becomes a key, so a repeated id keeps the last row's name.
        for (ImChatGroup g : BaseDao.getImChatDao().getListChatGroup("", "")) {
            groups.put(g.serverid, g.name);
        }
        return groups;
    }

    /** Clicks the chat-list row of the conversation once it is there. */
    private static void open(String userKey) throws Exception {
        // Matches user_key exactly, so the key passed in must include the chat_ suffix.
        openChat(r -> userKey.equals(r.user_key));
    }

    /** A grey centred notice line with the text in the open conversation. */
    private static void notice(String text) throws Exception {
        // The text must match whole, punctuation included, and the label's direct parent must be a
        // BaseMiddleView.
        JLabel line = waitFor("notice " + text, () -> find(JLabel.class, l -> text.equals(l.getText()) && l.getParent() instanceof BaseMiddleView));
        // RGB 128,128,128 is the grey a notice line must use.
        assertEquals(new Color(128, 128, 128), line.getForeground());
    }
}
