/*
 * Starts the desktop client: main asks ReStart whether another copy is already active and stops
 * with a message if so. Otherwise the singleton runs startApp, which sets up data, registers an
 * EXIT tray menu entry, and runs the update check on a separate thread that it waits for. That
 * thread hands the parsed UpdateInfo to the Swing event thread, where code "10" opens LoginUI, "1"
 * opens UpdateUI and anything else shows a failure dialog. The singleton also keeps the logged-in
 * user, the lazily created MainJFrame and a tray icon whose menu is built from the registered
 * right-click items; clicking the icon shows the main window once a user is set.
 */
package app;

import app.HttpApi.HttpApi;
import app.bean.LoginUserInfo;
import app.bean.UpdateInfo;
import app.ui.frame.LoginUI;
import app.ui.frame.MainJFrame;
import app.ui.frame.UpdateUI;
import app.utils.Constant;
import app.utils.LogManagerControl;
import app.utils.ReStart;
import app.dalbeTor.IconUtils;
import app.telvivel.sqlite.DataConnect;

import com.google.gson.Gson;

import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class App {
    /**
     * Log tag passed along with the update-check reply in doInBackground.
     */
    private static String TAG = "NetManager";
    /**
     * Null until setUserInfo is called; trayIconClick treats null as not logged in and ignores the
     * click.
     */
    private LoginUserInfo userInfo;
    public String token;
    /**
     * Created eagerly when the class loads, and with the private constructor this is the only
     * instance, shared by the tray, the update thread and the EXIT action.
     */
    private static App ourInstance = new App();
    private MainJFrame mainWindow;
    /**
     * Assigned only inside setSystemIcon when the platform supports a tray, so it is null before
     * that call or when there is no tray.
     */
    public static SystemTray tray;

    public static App getInstance() {
        return ourInstance;
    }

    private App() {

    }

    /**
     * Builds the frame once; later calls and trayIconClick reuse the same object.
     */
    public MainJFrame createMainWindow() {
        if (mainWindow == null) {
            mainWindow = new MainJFrame();
        }
        return mainWindow;
    }

    /**
     * Unlike createMainWindow this never builds the frame, so it returns null until a creating
     * path has run.
     */
    public MainJFrame getMainWindow() {
        return mainWindow;
    }

    public LoginUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(LoginUserInfo userInfo) {
        this.userInfo = userInfo;
    }


    /**
     * Each map may hold several label-to-action entries, and setSystemIcon turns every entry into
     * one tray menu item; list order is kept, but entry order within a map follows HashMap
     * iteration.
     */
    private ArrayList<HashMap<String, Runnable>> rightClickPopupMenuItems = new ArrayList<>();

    public ArrayList<HashMap<String, Runnable>> getItems() {
        return rightClickPopupMenuItems;
    }

    /**
     * The tray menu is built when setSystemIcon runs, so items must be registered before that;
     * initData registers EXIT this way.
     */
    public void addRightClickPopupMenuItem(HashMap<String, Runnable> pair) {
        rightClickPopupMenuItems.add(pair);
    }


    //    -------------System icon-----------------
    public TrayIcon trayIcon = new TrayIcon(IconUtils.getImageResource("trayicon.png"));
    /**
     * Filled by setSystemIcon; a second call would append the items again, and tray.add then
     * rejects the already-added icon with an exception that the catch only prints.
     */
    public PopupMenu trayMenu = new PopupMenu();

    public TrayIcon getTrayIcon() {
        return trayIcon;
    }

    public void setSystemIcon() {
        try {
            if (SystemTray.isSupported()) {
                trayIcon.setToolTip("示例OA");
                for (HashMap<String, Runnable> popupMenuItem : rightClickPopupMenuItems) {
                    Set<Map.Entry<String, Runnable>> entries = popupMenuItem.entrySet();
                    for (final Map.Entry<String, Runnable> entry : entries) {
                        MenuItem item = new MenuItem(entry.getKey());
                        // The listener captures the final loop entry, so each menu item runs its
                        // own Runnable when chosen.
                        item.addActionListener(new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                entry.getValue().run();
                            }
                        });
                        trayMenu.add(item);
                    }
                }

                trayIcon.setImageAutoSize(true);
                trayIcon.setPopupMenu(trayMenu);
                tray = SystemTray.getSystemTray();
                tray.add(trayIcon);
                // Only mouseClicked does work, and it fires for any button; the right-click popup
                // comes from setPopupMenu instead.
                trayIcon.addMouseListener(new MouseAdapter() {
                    public void mouseClicked(MouseEvent e) {
                        trayIconClick(e);
                    }

                    public void mouseExited(MouseEvent e) {
                    }

                    public void mouseEntered(MouseEvent e) {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The event is not used; the window is created if missing, restored when minimized and then
     * shown, but only once a user has logged in.
     */
    private void trayIconClick(MouseEvent e) {
        if (getUserInfo() == null) {
            return;
        }
        if (mainWindow == null) {
            mainWindow = new MainJFrame();
        }
        if (mainWindow.getExtendedState() == Frame.ICONIFIED) {
            mainWindow.setExtendedState(Frame.NORMAL);
        }
        mainWindow.setVisible(true);
    }


    /**
     * Runs the DataConnect setup first, then registers the EXIT menu entry on the singleton.
     */
    private static void initData() {
        DataConnect.dataConnectInstance();
        HashMap<String, Runnable> item = new HashMap<>();
        item.put("EXIT", new Runnable() {
            @Override
            public void run() {
                try {
                    // System.exit sits in finally, so the process exits even if getSystemTray
                    // throws, for example UnsupportedOperationException on a platform without a
                    // tray.
                    SystemTray.getSystemTray().remove(App.getInstance().trayIcon);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    System.exit(0);
                }
            }
        });
        getInstance().addRightClickPopupMenuItem(item);
    }

    /**
     * The update thread is non-daemon and joined, so the caller blocks until the check ends and
     * its result has been posted to the event thread; errors inside doInBackground are caught
     * within run and never reach here.
     */
    public void startApp() throws Exception {
        initData();
        UpdateTask updateTask = new UpdateTask();
        updateTask.setDaemon(false);
        updateTask.start();
        updateTask.join();
    }

    public static void main(String[] args) throws Exception {
        try {
            ReStart reStart = new ReStart();
            // If another copy is running, a message is shown and startup stops before any data or
            // tray setup.
            if (reStart.isAppActive()) {
                JOptionPane.showMessageDialog(null, "已经有一个程序正在运行,程序退出");
                return;
            }
            App.getInstance().startApp();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The network call runs on this thread and done always runs on the Swing event thread via
     * invokeLater, with null standing for failure.
     */
    static class UpdateTask extends Thread {
        @Override
        public void run() {
            try {
                // Any exception, whether from a failed request or from unparseable JSON, goes to
                // the catch and leads to done(null).
                final UpdateInfo updateInfo = doInBackground();
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        done(updateInfo);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        done(null);
                    }
                });
            }
        }

        /**
         * Posts method=checkUpdateIM and the client version as a GBK form. A "CONNECTION_FAIL"
         * reply is not a JSON object, so Gson throws and run calls done(null); an empty reply
         * makes Gson return null, which done also treats as failure.
         */
        protected UpdateInfo doInBackground() throws Exception {
            Map<String, String> map = new HashMap<>();
            map.put("method", "checkUpdateIM");
            map.put("version", Constant.version);
            String result = HttpApi.postRequestByGBK("https://oa.example/platform/app/appCheckUpdateAct.do", map);
            LogManagerControl.ShowLog(TAG, "升级接口返回结果--->" + result);
            UpdateInfo updateInfo = new Gson().fromJson(result, UpdateInfo.class);
            return updateInfo;
        }

        protected void done(UpdateInfo updateInfo) {
            try {
                // The look and feel is set before LoginUI is constructed so that the window picks
                // it up; code "1" passes the whole reply to UpdateUI, whose Data carries
                // versionMsg and url.
                if (updateInfo != null && "10".equals(updateInfo.code)) {
                    String lookAndFeel = UIManager.getCrossPlatformLookAndFeelClassName();
                    UIManager.setLookAndFeel(lookAndFeel);
                    new LoginUI().setVisible(true);
                    return;
                } else if (updateInfo != null && "1".equals(updateInfo.code)) {
                    new UpdateUI(updateInfo).setVisible(true);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached for a null reply, for any other code, or after an exception from setting the
            // look and feel or building a window, because both success branches return first.
            JOptionPane.showMessageDialog(null, "应用启动失败,请检查");
        }
    }


}
