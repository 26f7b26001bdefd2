/*
 * Two startup tests run the program's main against the stub server. If the stub data names a
 * different version, the update screen must show and the login window must not. If the server
 * address points at a closed port, the failure dialog must show and the login window must still be
 * absent.
 */
package app;

import static app.TestSupport.find;
import static app.TestSupport.startApp;
import static app.TestSupport.startServer;
import static app.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import app.ui.frame.LoginUI;
import app.ui.frame.UpdateUI;

import java.net.ServerSocket;

import javax.swing.JOptionPane;
import javax.swing.JTextPane;

import org.junit.jupiter.api.Test;

/**
 * Job 2: when the stand-in names a newer version, the update screen opens instead of the login
 * window; when no update reply can be read, the failure dialog shows.
 */
class UpdateTest {

    @Test
    void newerVersionOpensTheUpdateScreen() throws Exception {
        // The replacement pair rewrites the version field in the stub data, so the server reports
        // 1.6.0 instead of 1.5.0.
        startServer("\"version\": \"1.5.0\"", "\"version\": \"1.6.0\"");
        startApp();
        UpdateUI update = waitFor("update screen", () -> find(UpdateUI.class, w -> true));
        assertEquals("请点击下载最新版本", find(update, JTextPane.class, p -> true).getText());
        assertNull(find(LoginUI.class, w -> true));
    }

    @Test
    void unreachableServerShowsTheFailureDialog() throws Exception {
        int closedPort;
        // Binding port 0 and then closing the socket gives a free port with no listener, so the
        // client's requests to it fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("app.server", "http://127.0.0.1:" + closedPort);
        startApp();
        JOptionPane failure = waitFor("failure dialog", () -> find(JOptionPane.class, p -> "应用启动失败,请检查".equals(p.getMessage())));
        // Setting the value answers the pane as pressing OK would, so the dialog does not stay
        // open.
        failure.setValue(JOptionPane.OK_OPTION);
        assertNull(find(LoginUI.class, w -> true));
    }
}
