/*
 * Starts a first copy of app.App as a separate java process with this test's class path and server
 * address, and waits until its output shows the update check. It then runs App.main in this JVM on
 * its own thread and expects the already-running dialog, after which no login window may appear.
 */
package app;

import static app.TestSupport.find;
import static app.TestSupport.startServer;
import static app.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertNull;

import app.ui.frame.LoginUI;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

/** Job 1: a second copy started in the same folder as a running one only says so and ends. */
class SecondCopyTest {

    @Test
    void secondCopyInTheSameFolderIsRefused() throws Exception {
        startServer();
        // The child uses the same java binary, class path and app.server as this JVM; stderr is
        // merged into stdout so one reader sees all output.
        Process first = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "--add-exports", "java.desktop/sun.awt.image=ALL-UNNAMED",
                "-Dapp.server=" + System.getProperty("app.server"), "-Dfile.encoding=UTF-8",
                "-cp", System.getProperty("java.class.path"), "app.App").redirectErrorStream(true).start();
        try {
            BufferedReader out = new BufferedReader(new InputStreamReader(first.getInputStream(), StandardCharsets.UTF_8));
            String line;
            // the first copy has taken the lock once it has asked for updates
            while ((line = out.readLine()) != null && !line.contains("升级接口返回结果")) {
            }
            // App.main runs on its own thread so the test can find and answer its dialog while it
            // waits.
            Thread main = new Thread(() -> {
                try {
                    App.main(new String[0]);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            main.start();
            JOptionPane notice = waitFor("notice", () -> find(JOptionPane.class,
                    p -> "已经有一个程序正在运行,程序退出".equals(p.getMessage())));
            // Setting the value closes the option dialog, so App.main can go on.
            notice.setValue(JOptionPane.OK_OPTION);
            // Waits at most 10 s for App.main to return.
            main.join(10000);
            assertNull(find(LoginUI.class, w -> true));
        } finally {
            // The first copy is killed even when an assertion fails, so it does not outlive the
            // test.
            first.destroyForcibly();
        }
    }
}
