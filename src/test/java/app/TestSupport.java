package app;

import app.telvivel.bean.ChatList;
import app.ui.jListjPanel.ChatListItemJPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.json.JSONObject;

import stub.StubServer;

/**
 * Shared helpers of the tests: the stand-in server, finding and driving the program's own windows
 * as a user would, and a second user played by a plain WebSocket client.
 */
public final class TestSupport {
    /**
     * With no basedir property set, paths are resolved from the working folder, so run the tests
     * from the project folder.
     */
    public static final Path BASE = Paths.get(System.getProperty("basedir", ".")).toAbsolutePath();

    private TestSupport() {
    }

    /**
     * Starts the stand-in on a free port with stubs/stub-data.json, each pair of arguments replaced
     * in its text (from, to), and points the client's address setting at it.
     */
    public static StubServer startServer(String... replacements) throws Exception {
        // Avatar paths in the JSON are made absolute because the copy is written to the temp
        // folder, and StubData resolves relative paths against the data file's own folder.
        String json = Files.readString(BASE.resolve("stubs/stub-data.json"))
                .replace("\"avatars/", "\"" + BASE.resolve("stubs/avatars") + "/");
        // Replacements come in (from, to) pairs of plain text, and every occurrence is replaced.
        // An odd count throws ArrayIndexOutOfBoundsException on the last one.
        for (int i = 0; i < replacements.length; i += 2) {
            json = json.replace(replacements[i], replacements[i + 1]);
        }
        // Each call writes its own copy, so stubs/stub-data.json itself is never changed.
        Path file = Files.createTempFile("stub-data", ".json");
        Files.writeString(file, json);
        StubServer server = StubServer.start(0, file);
        System.setProperty("app.server", "http://127.0.0.1:" + server.port());
        return server;
    }

    /** Runs the probe on the event thread every 100 ms until it gives a value that is not null or false. */
    public static <T> T waitFor(String what, Callable<T> probe) throws Exception {
        // Gives up after 20 seconds. An exception thrown by the probe ends the wait at once and is
        // not retried. Any non-null value other than Boolean.FALSE ends it, including 0, "" or an
        // empty list.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            T v = onEdt(probe);
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    public static <T> T onEdt(Callable<T> call) throws Exception {
        if (SwingUtilities.isEventDispatchThread()) {
            // already there, e.g. toasts() inside a waitFor probe (as waitForToast does)
            return call.call();
        }
        // Only an Exception is passed on as it is. An Error thrown by the call reaches the caller
        // wrapped by invokeAndWait in an InvocationTargetException.
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    /** The first showing component of the type that matches, in any window, or null. */
    public static <T extends Component> T find(Class<T> type, Predicate<T> match) {
        // Window.getWindows also lists hidden and disposed windows that are still referenced, so
        // only showing ones are searched.
        for (Window w : Window.getWindows()) {
            if (w.isShowing()) {
                T found = find(w, type, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> match) {
        // The root itself is tested before its children. A component counts only while it and all
        // its parents are showing.
        if (type.isInstance(root) && root.isShowing() && match.test(type.cast(root))) {
            return type.cast(root);
        }
        for (Component c : root.getComponents()) {
            if (c instanceof Container) {
                T found = find((Container) c, type, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A showing button or label with exactly this text, waited for. */
    public static Component text(String text) throws Exception {
        // Buttons are searched before labels, so if both show the text, the button is returned.
        return waitFor(text, () -> {
            Component c = find(AbstractButton.class, b -> text.equals(b.getText()));
            return c != null ? c : find(JLabel.class, l -> text.equals(l.getText()));
        });
    }

    /** Presses, releases and clicks the mouse in the middle of the component, as a user's click. */
    public static void click(Component c, int count) throws Exception {
        onEdt(() -> {
            clicks(c, new Point(c.getWidth() / 2, c.getHeight() / 2), count);
            return null;
        });
    }

    public static void click(Component c) throws Exception {
        click(c, 1);
    }

    /** A click posted to the event thread without waiting: it may open a modal dialog. */
    public static void clickLater(Component c, int count) throws Exception {
        // Only the point is read with a wait. The click itself is posted, because invokeAndWait
        // would block until a modal dialog opened by the click is closed.
        clickLater(c, onEdt(() -> new Point(c.getWidth() / 2, c.getHeight() / 2)), count);
    }

    /** The same at a point (on a list: 5 pixels into the row whose corner it is). */
    public static void clickLater(Component c, Point corner, int count) {
        // On a JList the point is taken as a row corner from indexToLocation and moved 5 pixels
        // inside, so it lands in that row and not on its border.
        SwingUtilities.invokeLater(() -> clicks(c, c instanceof JList ? new Point(corner.x + 5, corner.y + 5) : corner, count));
    }

    private static void clicks(Component c, Point p, int count) {
        // All events share one timestamp. With count 2 the click counts go 1 then 2, so a listener
        // that checks getClickCount() == 2 sees a double click. Press and release carry
        // BUTTON1_DOWN_MASK; the click carries no modifiers.
        long now = System.currentTimeMillis();
        for (int i = 1; i <= count; i++) {
            for (int id : new int[]{MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                c.dispatchEvent(new MouseEvent(c, id, now, id == MouseEvent.MOUSE_CLICKED ? 0 : MouseEvent.BUTTON1_DOWN_MASK,
                        p.x, p.y, i, false, MouseEvent.BUTTON1));
            }
        }
    }

    /** Clicks the chat-list row that matches once it is listed, which opens its conversation. */
    @SuppressWarnings("unchecked")
    public static void openChat(Predicate<ChatList> match) throws Exception {
        // The chat list is told apart from other lists by its renderer. The raw JList.class is the
        // reason for the unchecked warning.
        JList<ChatList> list = waitFor("chat list", () -> find(JList.class, l -> l.getCellRenderer() instanceof ChatListItemJPanel));
        // Returning null means the row is not listed yet. Row 0 comes back as Integer 0, which
        // still ends the wait.
        int row = waitFor("chat-list row", () -> {
            for (int i = 0; i < list.getModel().getSize(); i++) {
                if (match.test(list.getModel().getElementAt(i))) {
                    return i;
                }
            }
            return null;
        });
        // Unlike clickLater, this waits until the click has been handled.
        onEdt(() -> {
            Point corner = list.indexToLocation(row);
            clicks(list, new Point(corner.x + 5, corner.y + 5), 1);
            return null;
        });
    }

    /** The texts of the toasts showing now. */
    public static List<String> toasts() throws Exception {
        return onEdt(() -> {
            List<String> texts = new ArrayList<>();
            for (Window w : Window.getWindows()) {
                // Any showing JWindow counts as a toast, and its text is that of the first JLabel
                // found depth first.
                if (w instanceof JWindow && w.isShowing()) {
                    JLabel l = find(w, JLabel.class, x -> true);
                    if (l != null) {
                        texts.add(l.getText());
                    }
                }
            }
            return texts;
        });
    }

    public static void waitForToast(String text) throws Exception {
        waitFor("toast " + text, () -> toasts().contains(text));
    }

    /** Starts the program as its main does, with the stand-in already running and a fresh local store. */
    public static void startApp() throws Exception {
        // This path is relative to the working folder, not BASE.
        Files.deleteIfExists(Paths.get("chat.db"));
        App.main(new String[0]);
    }

    /** In the login window: the password view, name and password, "登    录", then the dynamic code. */
    public static void passwordLogin(String name, String pwd, String code) throws Exception {
        click(text("切换到用户名密码登录"));
        // JPasswordField extends JTextField, so without this check the password field could be
        // taken for the name field.
        waitFor("name field", () -> find(JTextField.class, f -> !(f instanceof JPasswordField))).setText(name);
        waitFor("password field", () -> find(JPasswordField.class, f -> true)).setText(pwd);
        click(text("登    录"));
        // A null code skips the dynamic-code dialog.
        if (code != null) {
            answerInput("请输入动态口令：", code);
        }
    }

    /** Types the answer into the input dialog showing the message and clicks its OK button. */
    public static void answerInput(String message, String answer) throws Exception {
        JDialog dialog = waitFor("dialog " + message, () -> {
            for (Window w : Window.getWindows()) {
                // The message is matched with equals, so it must be a String identical to the
                // option pane's message.
                if (w instanceof JDialog && w.isShowing() && find(w, JOptionPane.class, p -> message.equals(p.getMessage())) != null) {
                    return (JDialog) w;
                }
            }
            return null;
        });
        onEdt(() -> {
            JTextField field = find(dialog, JTextField.class, f -> true);
            field.setText(answer);
            // The OK button is found by the look and feel's own text from UIManager, so this works
            // in whatever language the option pane is shown.
            find(dialog, JButton.class, b -> UIManager.getString("OptionPane.okButtonText").equals(b.getText())).doClick();
            return null;
        });
    }

    /** Logs the user in with the password and dynamic code of stubs/stub-data.json, and waits for the main window. */
    public static void login(String name, String code) throws Exception {
        passwordLogin(name, "123456", code);
        waitFor("main window", () -> App.getInstance().getMainWindow() != null && App.getInstance().getMainWindow().isShowing());
    }

    /** Another user of the stand-in, played by a plain WebSocket client. */
    public static final class Peer implements WebSocket.Listener {
        /**
         * Holds whole messages in arrival order. It is filled on the HttpClient's thread.
         */
        public final BlockingQueue<String> frames = new LinkedBlockingQueue<>();
        private final StringBuilder part = new StringBuilder();
        private final WebSocket socket;
        private final String me;

        /**
         * The name goes out URL-encoded as the client sends it, e.g. "oa:1001" becomes
         * "oa%3A1001".
         */
        public Peer(StubServer server, int id) throws Exception {
            me = "oa:" + id;
            socket = HttpClient.newHttpClient().newWebSocketBuilder()
                    .header("username", URLEncoder.encode(me, StandardCharsets.UTF_8))
                    .buildAsync(URI.create("ws://127.0.0.1:" + server.port() + "/im"), this).get(10, TimeUnit.SECONDS);
        }

        @Override
        public CompletionStage<?> onText(WebSocket ws, CharSequence data, boolean last) {
            // A text message may arrive in several parts; they are joined until last is true.
            part.append(data);
            if (last) {
                frames.add(part.toString());
                part.setLength(0);
            }
            // HttpClient's WebSocket delivers nothing more until the next message is requested.
            ws.request(1);
            // Returning null allows data to be reused at once, which is fine because it has
            // already been copied into part.
            return null;
        }

        /** Sends a frame of this user; every value URL-encoded as the client does. */
        public void send(Map<String, String> fields) throws Exception {
            JSONObject o = new JSONObject();
            // Fields given by the caller are put afterwards, so they can replace form and
            // messagekey.
            o.put("form", URLEncoder.encode(me, StandardCharsets.UTF_8));
            o.put("messagekey", URLEncoder.encode(java.util.UUID.randomUUID().toString(), StandardCharsets.UTF_8));
            for (Map.Entry<String, String> e : fields.entrySet()) {
                o.put(e.getKey(), URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
            }
            // Waiting for each send keeps sendText calls from overlapping.
            socket.sendText(o.toString(), true).get(10, TimeUnit.SECONDS);
        }

        /** The next frame whose command is the given one (URL-decoded JSON), skipping others. */
        public JSONObject next(String command) throws Exception {
            // Frames of other commands are taken off the queue and lost, so a later next() for
            // them will not see them. Frames that are not JSON, such as "ping", "break" or
            // "messagekey ...", are skipped as well.
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end) {
                String f = frames.poll(200, TimeUnit.MILLISECONDS);
                if (f != null && f.startsWith("{")) {
                    JSONObject o = new JSONObject(f);
                    if (command.equals(o.optString("command"))) {
                        JSONObject decoded = new JSONObject();
                        for (String k : o.keySet()) {
                            Object v = o.get(k);
                            decoded.put(k, v instanceof String ? java.net.URLDecoder.decode((String) v, StandardCharsets.UTF_8) : v);
                        }
                        return decoded;
                    }
                }
            }
            throw new AssertionError("no " + command + " frame for " + me);
        }

        public void close() {
            // abort closes at once without a close handshake, and frames still queued are dropped.
            socket.abort();
        }
    }
}
