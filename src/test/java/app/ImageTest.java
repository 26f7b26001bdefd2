/*
 * Exercises image messages, the upload worker's error reporting, server search and adding buddies,
 * with zhangsan logged in and a peer for 1002 connected for the whole class. Setup gives zhangsan
 * 299 buddy entries, so the order-6 test reaches the 300 cap by adding lisi and the order-7 test
 * then meets it with wangwu. Images are written as temporary PNG files. They are checked in the
 * frames the peer receives and by reading the uploaded URL back with ImageIO, and bubbles are
 * located by the URL stored in their chat.
 */
package app;

import static app.TestSupport.click;
import static app.TestSupport.clickLater;
import static app.TestSupport.find;
import static app.TestSupport.onEdt;
import static app.TestSupport.openChat;
import static app.TestSupport.text;
import static app.TestSupport.waitFor;
import static app.TestSupport.waitForToast;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.bean.ChatSearchInfo;
import app.telvivel.bean.Chat;
import app.telvivel.command.basechatitem.BaseChatItemView;
import app.telvivel.command.basechatitem.ChatItemLeftView;
import app.telvivel.command.basechatitem.ChatItemLeftViewImg;
import app.telvivel.command.basechatitem.ChatItemRightViewImg;
import app.telvivel.sqlite.dao.BaseDao;
import app.ui.JDialog.SearchNetWindow;
import app.ui.JDialog.UserDetailDialog;
import app.ui.componentview.ChatMainTitle;
import app.ui.componentview.EditAndSendForm;
import app.ui.componentview.UserDetailPanel;
import app.ui.jListjPanel.SearchNetBuddyListItemJpanel;
import app.ui.widget.AddBuddyLabel;
import app.ui.widget.ChatImagePanel;
import app.ui.widget.CloseIcon;
import app.utils.FileUploadSwingWorker;
import app.utils.FileUploadUtils;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import stub.StubServer;

/** Jobs 10, 11, 14 (images: send from a file, paste, copy), 19 (add buddy) and 21 (search the server), as zhangsan with lisi as the peer. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ImageTest {
    /**
     * The one id used both to match lisi's chat-list row through tousername and to find his
     * bubbles through their form field.
     */
    private static final String LISI = "oa:1002";
    private static StubServer server;
    private static TestSupport.Peer lisi;

    @BeforeAll
    static void start() throws Exception {
        // zhangsan has 299 buddies (himself, repeated: only the count matters), neither lisi nor wangwu,
        // so adding lisi reaches the 300-buddy cap and adding wangwu then hits it.
        server = TestSupport.startServer("{\"id\": 1002, \"group\": \"我的好友\", \"remarks\": \"小李\"}, {\"id\": 1003, \"group\": \"我的好友\"}",
                "{\"id\": 1001, \"group\": \"我的好友\"}" + ", {\"id\": 1001, \"group\": \"我的好友\"}".repeat(298));
        TestSupport.startApp();
        TestSupport.login("zhangsan", "111111");
        lisi = new TestSupport.Peer(server, 1002);
    }

    @Test
    @Order(1)
    void imageFromAFileIsUploadedSentAndShownAndAReceivedImageIsDownloaded() throws Exception {
        // lisi sends an image he uploaded: the client downloads it into a left bubble
        File his = png(new BufferedImage(90, 60, BufferedImage.TYPE_INT_RGB));
        // The image is uploaded directly, so its URL is known before the img frame is sent.
        String hisUrl = FileUploadUtils.uploadFile(his, "peer", 1);
        // msgContent carries the size as width*height, here 90*60.
        lisi.send(Map.of("command", "img", "sendto", "oa:1001", "message", hisUrl, "msgContent", "{\"size\":\"90*60\"}"));
        openConversation(LISI);
        // bubbleImage returns null until the left bubble for that URL has loaded its image, so the
        // wait ends only after the download.
        waitFor("received image", () -> bubbleImage(ChatItemLeftViewImg.class, hisUrl));
        assertEquals(90, bubbleImage(ChatItemLeftViewImg.class, hisUrl).getWidth(null));

        // zhangsan picks a file with the file label's chooser and sends it
        File mine = png(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB));
        // The click is posted without waiting because the chooser blocks until a file is approved
        // on the EDT below.
        clickLater(onEdt(() -> find(EditAndSendForm.class, f -> true).fileLabel), 1);
        JFileChooser chooser = waitFor("file chooser", () -> find(JFileChooser.class, c -> true));
        onEdt(() -> {
            chooser.setSelectedFile(mine);
            chooser.approveSelection();
            return null;
        });
        // A picked image is shown in the edit box as text beginning with "<image>" until it is
        // sent.
        waitFor("image in the edit box", () -> find(EditAndSendForm.class, f -> true).edit.getText().startsWith("<image>"));
        click(text("发送"));
        JSONObject frame = lisi.next("img");
        String url = frame.getString("message");
        // The frame's message is the uploaded URL. Its msgContent gives 200*100, and reading the
        // URL back gives a width of 200.
        assertTrue(url.startsWith("http"), url);
        assertEquals("{\"size\":\"200*100\"}", frame.getString("msgContent"));
        assertEquals(200, ImageIO.read(new URL(url)).getWidth());
        waitFor("sent image bubble", () -> bubbleImage(ChatItemRightViewImg.class, url));
    }

    @Test
    @Order(2)
    void pastedImageWithAlphaIsSentAsAWhiteBackedJpeg() throws Exception {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_ARGB); // transparent ...
        img.setRGB(0, 0, Color.RED.getRGB()); // ... but for one red pixel
        // The clipboard offers only imageFlavor, so a paste has no text to fall back on.
        setClipboard(new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[]{DataFlavor.imageFlavor};
            }

            public boolean isDataFlavorSupported(DataFlavor f) {
                return DataFlavor.imageFlavor.equals(f);
            }

            public Object getTransferData(DataFlavor f) {
                return img;
            }
        });
        JTextPane edit = onEdt(() -> find(EditAndSendForm.class, f -> true).edit);
        onEdt(() -> {
            // Ctrl+V as a press and a release pastes the clipboard image into the edit box.
            for (int id : new int[]{KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED}) {
                edit.dispatchEvent(new KeyEvent(edit, id, System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_V, KeyEvent.CHAR_UNDEFINED));
            }
            return null;
        });
        waitFor("pasted image in the edit box", () -> edit.getText().startsWith("<image>"));
        click(text("发送"));
        String url = lisi.next("img").getString("message");
        // Pixel (40, 30) is one of the transparent ones, not the red pixel at (0, 0).
        BufferedImage got = ImageIO.read(new URL(url));
        assertEquals(64, got.getWidth());
        assertTrue(new Color(got.getRGB(40, 30)).getGreen() > 240, "transparent part white"); // JPEG is lossy: near white
        waitFor("pasted image bubble", () -> bubbleImage(ChatItemRightViewImg.class, url));
    }

    @Test
    @Order(3)
    void copyImageOfABubblePutsItOnTheClipboard() throws Exception {
        // Puts text on the clipboard first, so the later check cannot pass on an image left there
        // by earlier steps.
        setClipboard(new StringSelection("nothing yet"));
        // The left image bubble is lisi's 90-pixel-wide image from the order-1 test, which is why
        // the copied width must be 90.
        ChatItemLeftViewImg bubble = waitFor("image bubble", () -> find(ChatItemLeftViewImg.class, b -> true));
        onEdt(() -> {
            // A right-button press flagged as a popup trigger opens the bubble's menu containing
            // 复制图像.
            bubble.textPane.dispatchEvent(new MouseEvent(bubble.textPane, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3));
            return null;
        });
        JMenuItem copy = waitFor("复制图像", () -> find(JMenuItem.class, m -> "复制图像".equals(m.getText())));
        onEdt(() -> {
            copy.doClick();
            return null;
        });
        // Yields null until an image flavour is on the clipboard, so the wait polls until the copy
        // lands.
        Image copied = waitFor("image on the clipboard", () -> Toolkit.getDefaultToolkit().getSystemClipboard().isDataFlavorAvailable(DataFlavor.imageFlavor)
                ? (Image) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.imageFlavor) : null);
        assertEquals(90, copied.getWidth(null));
    }

    @Test
    @Order(4)
    void uploadRefusedOrUnreachableFailsWithItsReason() throws Exception {
        // A local server on a free port: the upload path answers 200 with a body starting
        // "Failed", and every other path answers 404 with no body.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/platform/app/im/uploadFile.do", ex -> {
            byte[] body = "Failed: file too large".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        refusing.createContext("/", ex -> {
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        refusing.start();
        int closed;
        // The port is bound and then released, so nothing listens there when the upload tries it.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        // upload overwrites app.server, so the earlier address is saved and restored in finally
        // for the tests that follow.
        String address = System.getProperty("app.server");
        try {
            // A refused upload reports 上传失败, while both a 404 and an unreachable port report
            // 网络访问出错.
            assertEquals("上传失败", upload("http://127.0.0.1:" + refusing.getAddress().getPort()));
            assertEquals("网络访问出错", upload("http://127.0.0.1:" + refusing.getAddress().getPort() + "/other")); // 404
            assertEquals("网络访问出错", upload("http://127.0.0.1:" + closed));
        } finally {
            System.setProperty("app.server", address);
            refusing.stop(0);
        }
    }

    @Test
    @Order(5)
    void searchTheServerListsPeopleAndADoubleClickOpensTheChat() throws Exception {
        // The + label opens the server search window; the click is posted without waiting for it.
        clickLater(waitFor("+", () -> find(AddBuddyLabel.class, l -> true)), 1);
        SearchNetWindow window = waitFor("search window", () -> find(SearchNetWindow.class, w -> true));
        JTextField field = onEdt(() -> find(window, JTextField.class, f -> true));
        search(field, "王五");
        @SuppressWarnings("unchecked")
        JList<ChatSearchInfo.ChatSearchInfoUser> list = waitFor("hits", () -> find(window, JList.class, l -> l.getModel().getSize() > 0));
        // the row as its renderer draws it: "realname - usertype/sname"
        assertEquals("王五 - oa/研发部", onEdt(() -> ((SearchNetBuddyListItemJpanel) list.getCellRenderer()
                .getListCellRendererComponent(list, list.getModel().getElementAt(0), 0, false, false)).name.getText()));
        search(field, "无此人"); // no hits: the earlier ones go
        waitFor("no hits", () -> list.getModel().getSize() == 0);
        search(field, "王五");
        waitFor("hits again", () -> list.getModel().getSize() > 0);
        // A double click (count 2) at the first cell's bounds opens the chat with that person.
        onEdt(() -> {
            Rectangle r = list.getCellBounds(0, 0);
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                    r.x + 5, r.y + 5, 2, false, MouseEvent.BUTTON1));
            return null;
        });
        waitFor("chat with 王五", () -> find(ChatMainTitle.class, t -> find(t, JLabel.class, l -> "王五".equals(l.getText())) != null));
    }

    /** Types the text into the search field and presses Enter. */
    private static void search(JTextField field, String text) throws Exception {
        onEdt(() -> {
            // Replaces the whole text and presses Enter, which runs the search.
            field.setText(text);
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
            return null;
        });
    }

    @Test
    @Order(6)
    void addBuddyFromTheProfileStoresTheContactAndTellsTheBuddy() throws Exception {
        // The conversation with lisi gives a left bubble whose avatar opens his profile with 加好友
        // enabled.
        openConversation(LISI);
        UserDetailDialog profile = openProfile(LISI);
        click(onEdt(() -> find(profile, JButton.class, b -> "加好友".equals(b.getText()))));
        waitForToast("添加成功");
        // After the success toast, lisi receives an addbuddy frame whose form is oa:1001, and
        // exactly one contact row is stored for him.
        assertEquals("oa:1001", lisi.next("addbuddy").getString("form"));
        assertEquals(1, BaseDao.getImChatDao().selectContact(LISI, null).size());
    }

    @Test
    @Order(7)
    void addBuddyRefusedOrOverTheCapIsToldAndStoresNoContact() throws Exception {
        // Two cases in turn: 1004 refuses the request, and 1003 hits the 300 cap now that lisi
        // brought zhangsan to 300.
        for (Object[] c : new Object[][]{{1004, "对方拒绝添加好友"}, {1003, "添加好友人数已经达到300人上限，不能继续添加"}}) {
            String im = "oa:" + c[0];
            TestSupport.Peer peer = new TestSupport.Peer(server, (Integer) c[0]);
            try {
                // Each peer first sends a chat so that its row and a bubble with its avatar exist
                // for openProfile.
                peer.send(Map.of("command", "chat", "sendto", "oa:1001", "message", "你好"));
                openConversation(im);
                UserDetailDialog profile = openProfile(im);
                click(onEdt(() -> find(profile, JButton.class, b -> "加好友".equals(b.getText()))));
                waitForToast((String) c[1]);
                // The profile is closed before the next case so that find does not return this
                // dialog again.
                click(onEdt(() -> find(profile, CloseIcon.class, x -> true)));
                assertTrue(BaseDao.getImChatDao().selectContact(im, null).isEmpty(), im);
            } finally {
                peer.close();
            }
        }
    }

    // ---------------------------------------------------------------- steps

    private static File png(BufferedImage img) throws Exception {
        // Each call writes a new temporary file, which is deleted when the JVM exits.
        File f = File.createTempFile("image-test", ".png");
        f.deleteOnExit();
        ImageIO.write(img, "png", f);
        return f;
    }

    private static void setClipboard(Transferable t) throws Exception {
        onEdt(() -> {
            // Set on the EDT with a null owner, so no callback runs when the contents are
            // replaced.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(t, null);
            return null;
        });
    }

    /** The loaded image of the bubble of this kind showing the URL, or null. */
    private static Image bubbleImage(Class<? extends BaseChatItemView> kind, String url) {
        // Finds the bubble of that kind whose chat message is the URL, then the image panel inside
        // it that has an image; null at either step means not yet loaded.
        BaseChatItemView b = find(kind, v -> v.mChat != null && url.equals(v.mChat.message));
        ChatImagePanel p = b == null ? null : find(b, ChatImagePanel.class, x -> x.getImg() != null);
        return p == null ? null : p.getImg();
    }

    /** Selects the chat-list row of the user, once it is there. */
    @SuppressWarnings("unchecked")
    private static void openConversation(String im) throws Exception {
        // Matches the row by tousername, the im id, rather than by the name shown.
        openChat(r -> im.equals(r.tousername));
    }

    /** Clicks the avatar of the user's bubble (the profile is a modal dialog) and waits for the profile. */
    private static UserDetailDialog openProfile(String im) throws Exception {
        ChatItemLeftView bubble = waitFor("bubble of " + im, () -> find(ChatItemLeftView.class, v -> v.mChat != null && im.equals(v.mChat.form)));
        clickLater(bubble.headerIcon, 1);
        return waitFor("profile of " + im, () -> {
            // Returns the dialog only once its name is filled in and 加好友 is enabled; until then it
            // returns null so waitFor keeps polling.
            UserDetailDialog d = find(UserDetailDialog.class, x -> true);
            // loaded: the name filled in, 加好友 enabled (not yet a contact)
            return d != null && find(d, UserDetailPanel.class, p -> !p.name.getText().isEmpty()) != null
                    && find(d, JButton.class, b -> "加好友".equals(b.getText()) && b.isEnabled()) != null ? d : null;
        });
    }

    /** Uploads a small image through FileUploadSwingWorker against that address; the URL sent, or the error given. */
    private static String upload(String address) throws Exception {
        // The address is set in the app.server system property before the worker is created and
        // run.
        System.setProperty("app.server", address);
        // Either callback completes the future. A success is prefixed with "sent " so it cannot be
        // mistaken for an error text.
        CompletableFuture<String> result = new CompletableFuture<>();
        Chat chat = new Chat();
        chat.command = "img";
        new FileUploadSwingWorker(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), chat, new FileUploadSwingWorker.FileUploadCallback() {
            public void success(String localFilePath, String url, Chat c) {
                result.complete("sent " + url);
            }

            public void failed(String localFilePath, String error, Chat c) {
                result.complete(error);
            }
        }).execute();
        // Waits at most 20 seconds; if neither callback runs, get throws a TimeoutException and
        // the test fails.
        return result.get(20, TimeUnit.SECONDS);
    }
}
