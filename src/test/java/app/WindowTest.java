/*
 * One test logs in through the stub server and then drives the main window as a user would. It
 * drags the header, minimises the window and closes it with the header's labels, and restores it
 * after each step by a tray click. Last it fires the tray menu's EXIT item under a security
 * manager that turns System.exit into an exception. The test can then check the exit status and
 * that the tray icon was removed.
 */
package app;

import static app.TestSupport.click;
import static app.TestSupport.find;
import static app.TestSupport.login;
import static app.TestSupport.onEdt;
import static app.TestSupport.startApp;
import static app.TestSupport.startServer;
import static app.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.ui.componentview.ChatMainTitle;
import app.ui.frame.MainJFrame;

import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.security.Permission;
import java.util.Arrays;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

/** Job 24: the main window is dragged by its header, minimised, closed, restored from the tray; tray EXIT ends. */
class WindowTest {

    @Test
    void headerTitleButtonsAndTrayDriveTheWindow() throws Exception {
        startServer();
        startApp();
        login("zhangsan", "111111");
        MainJFrame main = App.getInstance().getMainWindow();
        ChatMainTitle title = waitFor("header", () -> find(main, ChatMainTitle.class, t -> true));

        Point before = onEdt(main::getLocation);
        // The press is at (10,10) and the drag at (40,30) in header coordinates, so the window
        // must move by the difference, 30 right and 20 down.
        onEdt(() -> {
            title.dispatchEvent(new MouseEvent(title, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, 10, 10, 1, false, MouseEvent.BUTTON1));
            title.dispatchEvent(new MouseEvent(title, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, 40, 30, 0, false, MouseEvent.BUTTON1));
            return null;
        });
        assertEquals(new Point(before.x + 30, before.y + 20), onEdt(main::getLocation));

        click(title.minJLabel);
        // Masking with ICONIFIED checks only that bit, so other state bits such as maximised do
        // not affect the result.
        assertEquals(Frame.ICONIFIED, onEdt(main::getExtendedState) & Frame.ICONIFIED);
        trayClick();
        // Restoring may happen after the click returns, so the state is polled rather than
        // asserted at once.
        waitFor("restored", () -> main.isShowing() && (main.getExtendedState() & Frame.ICONIFIED) == 0);

        click(title.closeJLabel);
        // Closing only hides the frame, because the tray click below must show the same frame
        // again.
        assertFalse(onEdt(main::isShowing));
        trayClick();
        waitFor("shown again", main::isShowing);

        TrayIcon icon = App.getInstance().getTrayIcon();
        PopupMenu menu = icon.getPopupMenu();
        MenuItem exit = null;
        // The loop keeps the last item labelled EXIT; exit stays null if no item has that label.
        for (int i = 0; i < menu.getItemCount(); i++) {
            exit = "EXIT".equals(menu.getItem(i).getLabel()) ? menu.getItem(i) : exit;
        }
        // System.exit is caught here so that the test can see it
        System.setSecurityManager(new SecurityManager() {
            // Every other permission is allowed, so only the exit check changes behaviour.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The first listener runs directly on this thread; if it reaches System.exit,
            // checkExit throws and the catch receives "exit <status>".
            exit.getActionListeners()[0].actionPerformed(new ActionEvent(exit, ActionEvent.ACTION_PERFORMED, "EXIT"));
            // This line is reached only if the listener returned without calling System.exit.
            throw new AssertionError("EXIT did not end the process");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The manager is removed in finally, so code after this test runs without it.
            System.setSecurityManager(null);
        }
        // The icon must already be gone from the system tray, which means the EXIT handler removes
        // it before it calls System.exit.
        assertTrue(!Arrays.asList(SystemTray.getSystemTray().getTrayIcons()).contains(icon));
    }

    /** A left click on the tray icon, as the tray delivers it. */
    private static void trayClick() throws Exception {
        TrayIcon icon = App.getInstance().getTrayIcon();
        onEdt(() -> {
            // MouseEvent needs a Component as its source, so a throwaway label is used first. The
            // source is then swapped to the tray icon, which is not a Component.
            MouseEvent e = new MouseEvent(new JLabel(), MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 1, false, MouseEvent.BUTTON1);
            e.setSource(icon);
            // Each listener is called directly, so no real system tray event is needed.
            for (MouseListener l : icon.getMouseListeners()) {
                l.mouseClicked(e);
            }
            return null;
        });
    }
}
