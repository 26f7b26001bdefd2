/*
 * Drives the login window's password view. The server data is edited at start so user 1001's
 * buddies are replaced by one, 1009, that the server has no details for. The view is then switched
 * to name and password, and its fields and button are looked up once. The tests run in order on
 * the same window: refused attempts first, then a login by Enter plus the dynamic code, then the
 * effects of that login.
 */
package app;

import static app.TestSupport.answerInput;
import static app.TestSupport.click;
import static app.TestSupport.find;
import static app.TestSupport.onEdt;
import static app.TestSupport.startApp;
import static app.TestSupport.startServer;
import static app.TestSupport.text;
import static app.TestSupport.waitFor;
import static app.TestSupport.waitForToast;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.telvivel.sqlite.dao.BaseDao;
import app.ui.frame.LoginUI;

import java.awt.Component;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.KeyEvent;
import java.util.Arrays;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import stub.StubServer;

/** Job 4: password login with the dynamic code, its refusals; job 5: what follows the login. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PasswordLoginTest {
    private static StubServer server;
    private static JTextField name;
    private static JPasswordField password;
    private static Component login;

    @BeforeAll
    static void start() throws Exception {
        // zhangsan's only buddy is one the server has no details for
        server = startServer("\"1001\": [{\"id\": 1002, \"group\": \"我的好友\", \"remarks\": \"小李\"}, {\"id\": 1003, \"group\": \"我的好友\"}]",
                "\"1001\": [{\"id\": 1009, \"group\": \"我的好友\"}]");
        startApp();
        click(text("切换到用户名密码登录"));
        // JPasswordField is itself a JTextField, so it is excluded to get the name field.
        name = waitFor("name field", () -> find(JTextField.class, f -> !(f instanceof JPasswordField)));
        password = waitFor("password field", () -> find(JPasswordField.class, f -> true));
        // The button's label includes the four spaces.
        login = text("登    录");
    }

    @Test
    @Order(1)
    void badInputsAreToldAndLogNobodyIn() throws Exception {
        // Refusals in turn: an empty name, a blank password, a wrong password, the right password
        // with a wrong code, and a code of two digits; each shows its own toast.
        attempt("", "123456");
        waitForToast("用户名输入不合法");
        attempt("zhangsan", " ");
        waitForToast("密码输入不合法");
        attempt("zhangsan", "654321");
        waitForToast("用户名或密码错误"); // the server's msg
        attempt("zhangsan", "123456");
        // The right password leads to the dynamic-code prompt, answered here with a wrong code.
        answerInput("请输入动态口令：", "999999");
        waitForToast("动态口令错误"); // the msg of the code reply
        attempt("zhangsan", "123456");
        answerInput("请输入动态口令：", "12");
        waitForToast("动态口令格式不对（6位数字）");
        // The button is disabled while an attempt runs; once it is enabled again, the last refusal
        // has finished.
        waitFor("login button again", login::isEnabled);
        // After all refusals there is no user info and no main window, and the login window is
        // still open.
        assertNull(App.getInstance().getUserInfo());
        assertNull(App.getInstance().getMainWindow());
        assertNotNull(find(LoginUI.class, w -> true));
    }

    @Test
    @Order(2)
    void passwordAndCodeOpenTheMainWindowForThatUser() throws Exception {
        server.failNextDispatch(); // the client asks the dispatch server again (checked in the next test)
        onEdt(() -> {
            name.setText("zhangsan");
            password.setText("123456");
            // Enter in the password field
            password.dispatchEvent(new KeyEvent(password, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                    KeyEvent.VK_ENTER, '\n'));
            return null;
        });
        // 111111 is the code the server accepts for this user.
        answerInput("请输入动态口令：", "111111");
        waitFor("main window", () -> App.getInstance().getMainWindow() != null && App.getInstance().getMainWindow().isShowing());
        assertEquals(1001, App.getInstance().getUserInfo().getData().getId());
        assertEquals("张三", App.getInstance().getUserInfo().getData().getName());
        // A successful login closes the login window.
        assertNull(find(LoginUI.class, w -> true));
    }

    @Test
    @Order(3)
    void afterLoginUsageIsRecordedTheTrayIconSetAndTheImLinkOpen() throws Exception {
        // Each wait checks the server or chat.db: the usage record for 1001, its IM link, and
        // contact oa:1009 stored once even without details.
        waitFor("usage record", () -> server.usageRecorded(1001));
        waitFor("IM connection", () -> server.online(1001));
        waitFor("buddy stored without details", () -> BaseDao.getImChatDao().selectContact("oa:1009", null).size() == 1);
        TrayIcon icon = App.getInstance().getTrayIcon();
        assertTrue(Arrays.asList(SystemTray.getSystemTray().getTrayIcons()).contains(icon));
        PopupMenu menu = icon.getPopupMenu();
        MenuItem exit = null;
        for (int i = 0; i < menu.getItemCount(); i++) {
            // The loop keeps the last item labelled EXIT; if there is none, exit stays null.
            exit = "EXIT".equals(menu.getItem(i).getLabel()) ? menu.getItem(i) : exit;
        }
        assertNotNull(exit);
        // isShowing is read on the event thread and its value is returned through onEdt.
        assertTrue(onEdt(() -> App.getInstance().getMainWindow().isShowing()));
    }

    /** Types name and password and clicks "登    录" once it is enabled. */
    private static void attempt(String user, String pwd) throws Exception {
        // A previous attempt may still hold the button disabled.
        waitFor("login button", login::isEnabled);
        // Both fields are set on the event thread before the click.
        onEdt(() -> {
            name.setText(user);
            password.setText(pwd);
            return null;
        });
        click(login);
    }
}
