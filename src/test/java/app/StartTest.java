package app;

import static app.TestSupport.find;
import static app.TestSupport.startApp;
import static app.TestSupport.startServer;
import static app.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import app.ui.frame.LoginUI;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

/** Job 1: the program starts, passes the update check and shows the login window in its QR view. */
class StartTest {

    @Test
    void startShowsTheLoginWindowWithAQrCode() throws Exception {
        startServer();
        startApp();
        // The window shows after startApp returns, so it is polled for.
        LoginUI login = waitFor("login window", () -> find(LoginUI.class, w -> true));
        // The QR view is the one shown first.
        assertNotNull(find(login, JLabel.class, l -> "请使用OA扫一扫登录".equals(l.getText())));
        // the QR code of the uuid is fetched and shown in the 180x180 label
        waitFor("QR image", () -> find(login, JLabel.class, l -> l.getIcon() != null && l.getIcon().getIconWidth() == 180));
    }
}
