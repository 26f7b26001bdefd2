/*
 * Shows an undecorated, draggable login window with two modes that can be swapped: QR-code login
 * and username/password login. Both modes sit under a shared header, and switching rebuilds the
 * lower panel. Password login runs LoginTask on a SwingWorker thread: it checks the credentials,
 * asks for and checks a six-digit dynamic code when the server requires one, then calls
 * getUserinfo. QR login runs QrCodeLoginTask, which loops through fetching a uuid, showing the
 * image, polling for scan and for confirmation, and fetching a token, then calls the same
 * getUserinfo. Both paths write the shared fields mToken, mUserId and the App token, and both end
 * in LoginSuccess, which disposes this window, opens the main window and starts the chat socket.
 */
package app.ui.frame;

import app.App;
import app.HttpApi.HttpApi;
import app.bean.CheckAccountBean;
import app.bean.CheckDynamicCodeBean;
import app.bean.LoginUserInfo;
import app.ui.interf.BaseJFrame;
import app.ui.toast.Toast;
import app.ui.widget.CloseIcon;
import app.utils.DESUtils;
import app.utils.Constant;
import app.utils.LogManagerControl;
import app.utils.StringUtils;
import app.utils.Utils;
import app.dalbeTor.IconUtils;
import app.dalbeTor.JViewUtils;
import app.telvivel.netty.ChatService;

import com.google.gson.Gson;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.json.JSONObject;

/**
 * Extends BaseJFrame, and overrides its onDestroy hook below to strip listeners from the component
 * tree.
 */
public class LoginUI extends BaseJFrame {
    //   定义界面组件
    // 账号登录
    private JTextField username;
    /**
     * Read through getPassword and turned into a trimmed String in Login.
     */
    private JPasswordField password;
    /**
     * Disabled while a LoginTask runs and re-enabled in LoginTask.done; it is also the parent of
     * the dynamic-code input dialog.
     */
    private JButton login;
    // 头部
    private JButton change;
    /**
     * Its click handler, CloseMouseListener, ends the whole process, not just this window.
     */
    private JLabel close;
    // layout - qrcode
    private JComponent qrcodeLayout;
    // layout = account
    private JComponent accountLayout;
    // head
    private JComponent headLayout;
    // root
    private JComponent root;

    /**
     * False when the object is built, so initView always starts in QR mode; only
     * changeToQrcodeView and changeToAccountView flip it.
     */
    private boolean isAccountLoginUI = false;
    // 二维码标签
    private JLabel qrcode = new JLabel();

    // 全局参数
    private static final int QRCODE_HEIGHT = 350;
    /**
     * Window heights for the two modes, copied into h whenever the mode changes.
     */
    private static final int ACCOUNT_HEIGHT = 170;

    // 界面宽高
    private int w = 280;
    /**
     * Evaluated during field initialization while isAccountLoginUI is still false, so it starts at
     * 350; the drag handler also passes it to setBounds to keep the current height.
     */
    private int h = isAccountLoginUI ? ACCOUNT_HEIGHT : QRCODE_HEIGHT;

    // 记录鼠标位置
    private int xx;
    /**
     * Offset of the mouse press inside the header, recorded on mousePressed and subtracted while
     * dragging so the window keeps the same grip point under the cursor.
     */
    private int yy;

    // 颜色
    private Color backColor = Color.decode("#F5F5F5");
    /**
     * Built once in initView and only installed and shown by showGlassPane.
     */
    private JPanel glassPane;
    /**
     * Created lazily on the first initHeadViews call and reused after that.
     */
    private MouseAdapter closeListener;
    // 定义登录填写内容
    private String uname;
    /**
     * Captured on the event thread in Login and read later by LoginTask on its worker thread.
     */
    private String pwd;
    /**
     * Kept in a field so the anonymous Runnables posted to the event thread can read its message.
     */
    private CheckAccountBean loginBean;
    private CheckDynamicCodeBean codeBean; // 动态口令校验bean
    /**
     * Returned by the credential check and sent back with the dynamic code so the server can link
     * the two steps.
     */
    private String mTempToken;// 临时token
    /**
     * Written by LoginTask on the dynamic-code path and by QrCodeLoginTask.getToken, then passed
     * to getUserinfo.
     */
    private String mToken;// 获取用户信息的token
    private String mUserId;// 用户id
    /**
     * Filled by the dialog on the event thread and read on the worker thread once invokeAndWait
     * returns.
     */
    private String mDynamicpwd;
    /**
     * A field so the Runnable inside getUserinfo can read its message.
     */
    private LoginUserInfo userinfo;
    // 登录Task
    private LoginTask loginTask;
    /**
     * Set to null by stopQRCodeLogin and replaced by each startQRCodeLogin call.
     */
    private QrCodeLoginTask qrCodeLoginTask;
    /**
     * Set by getQR_UUID and cleared to null when the server reports expiry, which makes both poll
     * loops return false so the outer loop fetches a new uuid.
     */
    private String QR_UUID;//从网络获取的用于二维码登录的uuid

    public LoginUI() throws HeadlessException {
        //设置登录界面图标
        setIconImage(IconUtils.getImageResource("trayicon.png"));
        // 不显示原生标题栏
        setUndecorated(true);
        // 不使用窗口装饰
        getRootPane().setWindowDecorationStyle(JRootPane.NONE);
        setResizable(false);
        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension d = tk.getScreenSize();
        // Centers the window using w and h; on a 1920x1080 screen, x = (1920-280)/2 = 820 and y =
        // (1080-350)/2 = 365.
        setBounds((int) ((d.getWidth() - w) / 2), (int) ((d.getHeight() - h) / 2), 300, 170);
        initView();
        // Resizes the window to the preferred size set in initView and keeps the position chosen
        // above.
        pack();

    }

    /**
     * Adds the header first, then the panel for the current mode; in QR mode polling starts during
     * construction, before the window is shown.
     */
    private void initView() {
        root = new JPanel();
        BoxLayout bl = new BoxLayout(root, BoxLayout.Y_AXIS);
        root.setLayout(bl);
        root.setBackground(backColor);
        headLayout = initHeadViews();
        root.add(headLayout);
        if (isAccountLoginUI) {
            setPreferredSize(new Dimension(w, h));
            accountLayout = initAccountLoginViews();
            root.add(accountLayout);
        } else {
            setPreferredSize(new Dimension(w, h));
            qrcodeLayout = initQrcodeLoginViews();
            root.add(qrcodeLayout);
            // Starts network polling at once so the QR image can load while the window is still
            // being set up.
            startQRCodeLogin();
        }
        add(root);
        // The glass pane is only created here; showGlassPane installs it on the frame later.
        glassPane = createGlassPane();
    }

    /**
     * Creates new username, password and login components on each call, so those fields always
     * point at the newest panel and typed text is lost when the mode changes.
     */
    private JComponent initAccountLoginViews() {
        JPanel accountLogin = new JPanel();
        accountLogin.setBackground(backColor);
        accountLogin.setLayout(new BoxLayout(accountLogin, BoxLayout.Y_AXIS));
        // 用户名输入框
        accountLogin.add(Box.createVerticalStrut(20));
        JPanel panel_username = new JPanel();
        panel_username.setLayout(new BoxLayout(panel_username, BoxLayout.X_AXIS));
        panel_username.add(Box.createHorizontalStrut(20));
        panel_username.add(new JLabel("用户名："));
        panel_username.add(Box.createHorizontalGlue());

        username = new JTextField();
        panel_username.add(username);
        panel_username.add(Box.createHorizontalStrut(20));
        accountLogin.add(panel_username);
        // 密码输入框
        accountLogin.add(Box.createVerticalStrut(10));
        JPanel panel_password = new JPanel();
        panel_password.setLayout(new BoxLayout(panel_password, BoxLayout.X_AXIS));
        panel_password.add(Box.createHorizontalStrut(20));
        panel_password.add(new JLabel("密    码："));
        panel_password.add(Box.createHorizontalGlue());
        password = new JPasswordField();
        panel_password.add(password);
        panel_password.add(Box.createHorizontalStrut(20));
        accountLogin.add(panel_password);
        // 提交
        accountLogin.add(Box.createVerticalStrut(20));
        JPanel panel_submit = new JPanel();
        panel_submit.setLayout(new BoxLayout(panel_submit, BoxLayout.X_AXIS));
        login = new JButton("登    录");
        login.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                // Passes the click's screen position so validation toasts appear near the pointer.
                Login(e.getLocationOnScreen());
            }
        });
        password.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                super.keyPressed(e);
                // Enter in the password field submits the form, with toasts anchored at the login
                // button.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    Login(login.getLocationOnScreen());
                }
            }
        });
        panel_submit.add(Box.createHorizontalStrut(20));
        panel_submit.add(login);
        panel_submit.add(Box.createHorizontalGlue());
        JButton changeToQrcode = new JButton("二维码登录");
        panel_submit.add(changeToQrcode);
        panel_submit.add(Box.createHorizontalStrut(20));
        changeToQrcode.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Switches the window to QR mode, which also restarts QR polling.
                changeToQrcodeView();
            }
        });
        accountLogin.add(panel_submit);
        accountLogin.add(Box.createVerticalStrut(20));
        return accountLogin;
    }

    /**
     * 二维码登录视图
     */
    private JComponent initQrcodeLoginViews() {
        // The qrcode label is a single field reused on every rebuild, so it keeps the last icon it
        // was given until showIcon replaces it.
        JPanel qrcodeLogin = new JPanel();
        qrcodeLogin.setBackground(backColor);
        qrcodeLogin.setLayout(new BoxLayout(qrcodeLogin, BoxLayout.Y_AXIS));
        // line 1
        qrcodeLogin.add(Box.createVerticalStrut(30));
        // line 2
        JPanel ll_qrcode = new JPanel();
        // The row gets a fixed 188-pixel height to hold the 180x180 code; all four size hints are
        // set because BoxLayout reads the minimum and maximum sizes as well as the preferred one.
        Dimension dimension = new Dimension(w, 188);
        ll_qrcode.setPreferredSize(dimension);
        ll_qrcode.setMaximumSize(dimension);
        ll_qrcode.setMinimumSize(dimension);
        ll_qrcode.setSize(dimension);
        ll_qrcode.setBackground(backColor);
        ll_qrcode.setLayout(new BoxLayout(ll_qrcode, BoxLayout.X_AXIS));
        ll_qrcode.add(Box.createHorizontalGlue());
        // qrcode
        Dimension codeSize = new Dimension(180, 180);
        qrcode.setMaximumSize(codeSize);
        qrcode.setMinimumSize(codeSize);
        qrcode.setPreferredSize(codeSize);
        qrcode.setSize(codeSize);
        ll_qrcode.add(qrcode);
        ll_qrcode.add(Box.createHorizontalGlue());

        qrcodeLogin.add(ll_qrcode);
        qrcodeLogin.add(Box.createVerticalStrut(20));
        // line 3
        JPanel jPanel = new JPanel();
        jPanel.setBackground(backColor);
        jPanel.setLayout(new BoxLayout(jPanel, BoxLayout.X_AXIS));
        jPanel.add(Box.createHorizontalGlue());
        JLabel tip = new JLabel("请使用OA扫一扫登录");
        tip.setForeground(Color.GRAY);
        jPanel.add(tip);
        jPanel.add(Box.createHorizontalGlue());
        qrcodeLogin.add(jPanel);

        qrcodeLogin.add(Box.createVerticalStrut(20));
        // line 4
        JPanel jPane2 = new JPanel();
        jPane2.setBackground(backColor);
        jPane2.setLayout(new BoxLayout(jPane2, BoxLayout.X_AXIS));
        jPane2.add(Box.createHorizontalGlue());
        // Reassigned each time the QR panel is rebuilt.
        change = new JButton("切换到用户名密码登录");
        jPane2.add(change);
        jPane2.add(Box.createHorizontalGlue());
        qrcodeLogin.add(jPane2);
        qrcodeLogin.add(Box.createVerticalStrut(30));

        change.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                changeToAccountView();
            }
        });
        return qrcodeLogin;
    }

    /**
     * The header also acts as the drag handle, because the window has no native title bar.
     */
    private JComponent initHeadViews() {
        JPanel headLayout = new JPanel();
        headLayout.setBackground(backColor);
        headLayout.setLayout(new BoxLayout(headLayout, BoxLayout.X_AXIS));
        headLayout.add(Box.createHorizontalStrut(10));
        JLabel title = new JLabel("OA天下聊_1.5.0版本");
        headLayout.add(title);
        headLayout.add(Box.createHorizontalGlue());
        close = new CloseIcon();
        headLayout.add(close);
        // The null check keeps a single listener instance across rebuilds.
        if (closeListener == null)
            closeListener = new CloseMouseListener();
        close.addMouseListener(closeListener);
        headLayout.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                super.mousePressed(e);
                xx = e.getX();
                yy = e.getY();
            }
        });
        headLayout.addMouseMotionListener(new MouseAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                super.mouseDragged(e);
                // Example: a press at (40,10) followed by a drag event at (55,18) moves the window
                // by (15,8).
                setBounds(getX() + e.getX() - xx, getY() + e.getY() - yy, w, h);
            }
        });
        return headLayout;
    }

    /**
     * Steps run in order: remove the old panel, set the new height, add the new panel, pack, then
     * start polling; startQRCodeLogin stops any earlier task first.
     */
    private void changeToQrcodeView() {
        root.remove(accountLayout);
        accountLayout = null;
        h = QRCODE_HEIGHT;
        setPreferredSize(new Dimension(w, h));
        qrcodeLayout = initQrcodeLoginViews();
        root.add(qrcodeLayout);
        pack();
        isAccountLoginUI = false;
        startQRCodeLogin();
    }

    /**
     * Stops QR polling so a scan made in the background cannot complete a login while the account
     * form is showing.
     */
    private void changeToAccountView() {
        root.remove(qrcodeLayout);
        qrcodeLayout = null;
        h = ACCOUNT_HEIGHT;
        setPreferredSize(new Dimension(w, h));
        accountLayout = initAccountLoginViews();
        root.add(accountLayout);
        pack();
        isAccountLoginUI = true;
        // The flag is set before polling stops, so the mode flag already says account mode when
        // the task ends.
        stopQRCodeLogin();
    }

    class CloseMouseListener extends MouseAdapter {
        @Override
        public void mouseClicked(MouseEvent e) {
            super.mouseClicked(e);
            // Cancels an unfinished password login before the process exits.
            if (loginTask != null && !loginTask.isCancelled() && !loginTask.isDone()) {
                loginTask.cancel(true);
            }
            dispose();
            // Ends the JVM, which also ends any QR polling thread that is still running.
            System.exit(0);
        }
    }

    /**
     * If the loading icon fails to load, the error is logged and the panel is still returned,
     * possibly with no label in it.
     */
    private JPanel createGlassPane() {
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        try {
            panel.setLayout(new BorderLayout());
            JLabel content = new JLabel("正在登录,请稍候...");
            content.setForeground(Color.blue);
            content.setHorizontalAlignment(SwingConstants.CENTER);
            content.setIcon(new ImageIcon(IconUtils.getImageResource("loading.gif")));
            panel.add(content, BorderLayout.CENTER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return panel;
    }

    private void showGlassPane() {
        // setGlassPane runs on every call, so the panel is installed before it is made visible
        // with a wait cursor.
        setGlassPane(glassPane);
        glassPane.setVisible(true);
        glassPane.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    }

    private void hideGlassPane() {
        glassPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        glassPane.setVisible(false);
    }

    @Override
    public void onDestroy(Object frame) {
        super.onDestroy(frame);
        try {
            // Walks the component tree under root and removes its listeners; any error is logged
            // and ignored.
            JViewUtils.removeAllListenerFromJCompoentRecursion(root);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 登录提交表单
    private void Login(Point e) {
        // Validates the trimmed input, cancels an unfinished earlier task, disables the button,
        // shows the glass pane, then starts a new LoginTask.
        uname = username.getText().trim();
        pwd = new String(password.getPassword()).trim();
        // Moves the toast up and left of the anchor; a click at (500,400) puts the toast at
        // (450,320).
        Point toastPoint = new Point(e.x - 50, e.y - 80);
        // The pattern needs at least one character and no whitespace, so an empty field or "a b"
        // is rejected.
        if (!uname.matches("^\\S+$")) {
            Toast.showTost(1000, "用户名输入不合法", toastPoint);
            return;
        }
        if (!pwd.matches("^\\S+$")) {
            Toast.showTost(1000, "密码输入不合法", toastPoint);
            return;
        }

        // Cancels any unfinished earlier task so two logins never race to update the shared
        // fields.
        if (loginTask != null && !loginTask.isDone() && !loginTask.isCancelled()) {
            loginTask.cancel(true);
        }
        login.setEnabled(false);
        showGlassPane();
        loginTask = new LoginTask();
        loginTask.execute();
    }

    /**
     * Description：登录动作
     *
     */
    class LoginTask extends SwingWorker<LoginUserInfo, Void> {

        /**
         * Runs off the event thread. Every failure shows a toast through invokeAndWait and returns
         * null, so done() then only restores the UI.
         */
        @Override
        protected LoginUserInfo doInBackground() throws Exception {

            // 校验账号密码
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("username", "YOUR_APP_ID");
            map.put("userpwd", "YOUR_APP_SECRET");
            map.put("name", uname);
            // The password is sent only after DESUtils encrypts it; the other parameters are sent
            // as they are.
            map.put("pwd", DESUtils.DesEncreptForLoginPassword(pwd));
            map.put("isso_sid", "1");
            map.put("method", "windowsAppLogin");
            String url_login = "https://login.oa-portal.example/platform/app/login/OAAuthAct.do";
            String result_login = HttpApi.getRequestNoheader(url_login, map);
            LogManagerControl.ShowLog("验证用户名密码--", result_login);
            // Treats the "CONNECTION_FAIL" marker, a null result or a blank body as a network
            // failure; the constant comes first in equals, so a null result does not throw.
            if ("CONNECTION_FAIL".equals(result_login) || result_login == null || result_login.trim().length() == 0) {
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        Toast.showTost(1000, "登录失败", getLocationOnScreen());
                    }
                });
                return null;
            }
            // A code of 1 means the credentials were accepted; any other code shows the server's
            // own message.
            loginBean = new Gson().fromJson(result_login, CheckAccountBean.class);
            if (loginBean.getCode() != 1) {
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        Toast.showTost(1000, loginBean.getMsg(), getLocationOnScreen());
                    }
                });
                return null;
            }

            // 获取临时token
            mTempToken = loginBean.getTempToken();
            // 是否开启动态密码校验，1是开启
            if (loginBean.getDynamicpwd() == 1) {
                // 弹出对话框，输入动态口令
                // The dialog is made on the event thread, as Swing windows must be.
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        mDynamicpwd = JOptionPane.showInputDialog(login, "请输入动态口令：");
                    }
                });
                // Null means the dialog was cancelled; otherwise the answer must be exactly six
                // digits, so "123456" passes and "12345a" fails.
                if (mDynamicpwd == null || mDynamicpwd.length() != 6 || !mDynamicpwd.matches("^\\d{6}$")) {
                    SwingUtilities.invokeAndWait(new Runnable() {
                        @Override
                        public void run() {
                            Toast.showTost(1000, "动态口令格式不对（6位数字）", getLocationOnScreen());
                        }
                    });
                    return null;
                }
                // 校验动态口令
                map.clear();
                // Reuses the cleared map for the second request, which uses its own parameter
                // names plus the temp token.
                map.put("user", "YOUR_APP_ID");
                map.put("pwd", "YOUR_APP_SECRET");
                map.put("username", uname);
                map.put("dynamicPwd", mDynamicpwd.trim());
                map.put("tempToken", mTempToken);
                map.put("method", "verifyDynamicpwdWithTempToken");
                result_login = HttpApi.getRequestNoheader(url_login, map);
                LogManagerControl.ShowLog("验证动态口令--", result_login);
                if ("CONNECTION_FAIL".equals(result_login) || result_login == null
                        || result_login.trim().length() == 0) {
                    SwingUtilities.invokeAndWait(new Runnable() {
                        @Override
                        public void run() {
                            Toast.showTost(1000, "校验动态口令失败，请重试", getLocationOnScreen());
                        }
                    });
                    return null;
                }
                codeBean = new Gson().fromJson(result_login, CheckDynamicCodeBean.class);
                if (codeBean.getCode() != 1) {
                    SwingUtilities.invokeAndWait(new Runnable() {
                        @Override
                        public void run() {
                            Toast.showTost(1000, codeBean.getMsg(), getLocationOnScreen());
                        }
                    });
                    return null;
                }
                // A missing data block leaves an empty token and user id "0".
                mToken = codeBean.getData() == null ? "" : codeBean.getData().getToken();
                // Stores the token globally on App so the rest of the application can use it.
                App.getInstance().token = mToken;
                int id = codeBean.getData() == null ? 0 : codeBean.getData().getId();
                mUserId = String.valueOf(id);
            }
            // 获取个人信息
            return getUserinfo(mUserId, mToken);
        }

        /**
         * Runs on the event thread. get() rethrows failures from doInBackground, which end in a
         * generic toast, and the finally block restores the UI even when the result is null.
         */
        @Override
        protected void done() {
            super.done();
            try {
                LoginUserInfo bean = get();
                if (bean == null) {
                    return;
                }
                // A code of 1 means the profile fetch succeeded.
                if (bean.getCode() == 1) {// 获取个人信息成功
                    Toast.showTost(1000, "登录成功", getLocationOnScreen());
                    LoginSuccess(bean);
                } else {
                    Toast.showTost(1000, bean.getMessage(), getLocationOnScreen());
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.showTost(1000, "登录失败", getLocationOnScreen());
            } finally {
                hideGlassPane();
                login.setEnabled(true);
            }
        }
    }

    // 获取用户信息
    private LoginUserInfo getUserinfo(String resourceIdRsa, String token) {
        // Shared by both login paths and always called on a worker thread. It puts four parameters
        // into JSON, DES-encrypts the JSON as one request parameter, and decrypts the reply's
        // OAInterEncrypt field.
        try {
            HashMap<String, String> map_get_userInfo = new HashMap<String, String>();
            map_get_userInfo.put("resourceIdRsa", resourceIdRsa);
            // The device id comes from Utils.getIpConfig.
            map_get_userInfo.put("deviceId", Utils.getIpConfig());
            map_get_userInfo.put("version", Constant.version);
            map_get_userInfo.put("token", token);
            String toJson = "";
            try {
                toJson = new Gson().toJson(map_get_userInfo);
                toJson = DESUtils.encrypt(toJson, "YOUR_DES_KEY");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The map is cleared so it can carry only the method name and the encrypted payload.
            map_get_userInfo.clear();
            map_get_userInfo.put("method", "getUserInfo");
            map_get_userInfo.put("OAInterEncryptPara", toJson);
            String url_get_userInfo = "https://api.oa-portal.example/platform/app/login/appLoginAct.do";

            String result_login = HttpApi.getRequestNoheader(url_get_userInfo, map_get_userInfo);
            try {
                JSONObject jsonObject = new JSONObject(result_login);
                String oaInterEncrypt = jsonObject.getString("OAInterEncrypt");
                result_login = DESUtils.decrypt(oaInterEncrypt, "YOUR_DES_KEY");
            } catch (Exception e) {
                e.printStackTrace();
                result_login = "";
            }
            LogManagerControl.ShowLog("获取用户信息(解密后)--", result_login);
            userinfo = new Gson().fromJson(result_login, LoginUserInfo.class);
            // Returns null after a toast; in QR mode that null makes the outer loop start over
            // with a new uuid.
            if (userinfo == null) {
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        Toast.showTost(1000, "获取用户信息失败，请重试", getLocationOnScreen());
                    }
                });
                return null;
            }
            if (userinfo.getData() == null) {
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        Toast.showTost(1000, userinfo.getMessage(), getLocationOnScreen());
                    }
                });
                return null;
            }
            return userinfo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Called on the event thread from either task's done(). It stores the user globally and
     * records usage, then refreshes the avatar cache; an avatar error does not stop the login.
     */
    private void LoginSuccess(LoginUserInfo bean) {
        App.getInstance().setUserInfo(bean);
        Utils.updateUserUseOAStatusIgnoreResult();// 更新用户使用记录
        // 每次登陆后刷新头像
        try {
            String imgUrl = bean.getData().getImgUrl();
            if (!StringUtils.isNullOrEmpty(imgUrl)) {
                IconUtils.setImageCache(imgUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This window is disposed before the tray icon is set and the main window is opened.
        dispose();
        App.getInstance().setSystemIcon();

        App.getInstance().createMainWindow().setVisible(true);
        // 登录成功后开始socket
        ChatService.getInstance().startSocket();
    }

    /**
     * Stopping first means an earlier unfinished task is told to quit before the new one starts.
     */
    private void startQRCodeLogin() {
        stopQRCodeLogin();
        qrCodeLoginTask = new QrCodeLoginTask();
        qrCodeLoginTask.execute();
    }

    private void stopQRCodeLogin(){
        // A finished task is left in the field and simply replaced by the next start.
        if (qrCodeLoginTask != null && !qrCodeLoginTask.isDone()){
            // Sets the quit flag, which the loops check, and then cancels with interruption so a
            // pending sleep ends at once.
            qrCodeLoginTask.setQuit(true);
            qrCodeLoginTask.cancel(true);
            qrCodeLoginTask = null;
        }
    }

    /**
     * Shown in place of the code once a scan is detected (code 201).
     */
    private ImageIcon scanSuccessIcon = new ImageIcon(IconUtils.getImageResource("qrcode.png"));

    class QrCodeLoginTask extends SwingWorker {

        /**
         * Set on expiry (code 409) and reset when a new uuid arrives; both poll loops stop while
         * it is set.
         */
        boolean outTime;//二维码已过期
        /**
         * Checked by the outer loop and by both poll loops.
         */
        boolean quit;// 取消登录逻辑，在切换账号密码登录时修改

        /**
         * Each failed step continues the loop, which starts again from a new uuid. The loop ends
         * only on success, when quit is set, or when an exception escapes.
         */
        @Override
        protected Object doInBackground() throws Exception {
            try {
                while (!quit) {
                    if(!getQR_UUID()){//获取uuid
                        continue;
                    }
                    ImageIcon icon = getQR_ImageData();// 获取二维码图片
                    if (icon == null){
                        continue;
                    }
                    showIcon(icon);
                    // 轮询检测用户是否扫描二维码
                    if(!pollCheckIsScanQRCODE()){
                        continue;
                    }
                    // 轮询检测用户是否确认登录
                    if(!pollCheckIsConfirmLogin()){
                        continue;
                    }
                    // 获取token和用户信息
                    if (!getToken()){
                        continue;
                    }
                    // The global token is set before the profile fetch, matching the password
                    // path.
                    App.getInstance().token = mToken;
                    LoginUserInfo userInfo = getUserinfo(mUserId, mToken);
                    if (userInfo == null) {
                        continue;
                    }
                    if (userInfo.getData() == null) {
                        continue;
                    }
                    // A profile counts as a login only when it has a non-empty name.
                    if (StringUtils.isNullOrEmpty(userInfo.getData().getName())) {
                        continue;
                    }
                    return userInfo;
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                LogManagerControl.ShowLog("LoginUI", "exit QrCodeLoginTask-thread");
                return null;
            }
        }

        /**
         * Only a LoginUserInfo result leads to LoginSuccess; after cancellation get() throws
         * CancellationException, which is logged here.
         */
        @Override
        protected void done() {
            super.done();
            try {
                Object o = get();
                if (o != null && o instanceof LoginUserInfo) {
                    LoginUserInfo userInfo = (LoginUserInfo) o;
                    LoginSuccess(userInfo);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogManagerControl.ShowLog("LoginUI", "exit QrCodeLoginTask by return null or error");
        }

        // 第一步：请求二维码uuid
        private boolean getQR_UUID() {
            // The reply is wrapped in parentheses; code 0 means success and data holds the uuid,
            // and getting a new uuid clears outTime.
            try {
                String step1 = HttpApi.getRequestNoheader("https://login.oa-portal.example/platform/login/TwoDimensionLoginAct.do?from=im&method=getUuid", null);
                LogManagerControl.ShowLog("扫描登录第一步（获取UUID）：",step1);
                JSONObject json = new JSONObject(getJsonString(step1));
                if(0 != json.getInt("code")){
                    return false;
                }
                QR_UUID = json.getString("data");
                if (StringUtils.isNullOrEmpty(QR_UUID)){
                    return false;
                }
                outTime = false;
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        // 第二步：根据uuid获取二维码图片
        private ImageIcon getQR_ImageData() {
            try {
                // Downloads the image bytes for the current uuid and builds an ImageIcon from
                // them.
                byte[] bytes = Utils.downloadDataFromNet("http://work.oa-portal.example/v2/login/loginAct.do?method=toLoginIndex&twoDimensionUuid=" + QR_UUID);
                ImageIcon imageIcon = new ImageIcon(bytes);
                return imageIcon;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        // 第三步：轮询获取用户是否扫描二维码
        private boolean pollCheckIsScanQRCODE() {
            // Polls every 500 ms. Code 201 means scanned and shows the success icon; 409 means
            // expired; any other code keeps polling. An interrupt from cancel(true) ends the loop.
            boolean scanSuccess = false;
            while (!scanSuccess && !quit) {
                if (outTime || StringUtils.isNullOrEmpty(QR_UUID)){
                    return false;
                }
                try {
                    String step3 = HttpApi.getRequestNoheaderGBK("https://login.oa-portal.example/platform/login/TwoDimensionLoginAct.do?method=longConnection&twoDimensionUuid=" + QR_UUID, null);
                    LogManagerControl.ShowLog("扫描登录第三步（轮询用户是否扫描二维码）：",step3);
                    JSONObject json = new JSONObject(getJsonString(step3));
                    int code = json.getInt("code");
                    if(code == 201){
                        showIcon(scanSuccessIcon);
                        return true;
                    }else if (code == 409) {
                        outTime = true;
                        QR_UUID = null;
                        showMsg("二维码过期，请重新扫描");
                        return false;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    LogManagerControl.ShowLog("LoginUI", "exit function pollCheckIsScanQRCODE on exception");
                    return false;
                }
                try {
                    Thread.sleep(500);//0.5s
                } catch (InterruptedException e) {
                    LogManagerControl.ShowLog("LoginUI", "exit function pollCheckIsScanQRCODE on exception");
                    return false;
                }
            }
            return false;
        }

        // 第四步：轮询获取用户是否确认登录
        private boolean pollCheckIsConfirmLogin() {
            // Uses the same 500 ms loop with code 200 meaning confirmed, so waiting 10 seconds
            // sends about 20 requests plus their round-trip time.
            boolean confirm = false;
            while (!confirm && !quit) {
                if (outTime || StringUtils.isNullOrEmpty(QR_UUID)){
                    return false;
                }
                try {
                    String step4 = HttpApi.getRequestNoheaderGBK("https://login.oa-portal.example/platform/login/TwoDimensionLoginAct.do?method=confirmConnection&twoDimensionUuid=" + QR_UUID, null);
                    LogManagerControl.ShowLog("扫描登录第四步（轮询用户是否确认登录）：",step4);
                    JSONObject json = new JSONObject(getJsonString(step4));
                    int code = json.getInt("code");
                    if(code == 200){
                        return true;
                    }else if (code == 409) {
                        outTime = true;
                        QR_UUID = null;
                        showMsg("二维码过期，请重新扫描");
                        return false;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    LogManagerControl.ShowLog("LoginUI", "exit function pollCheckIsConfirmLogin on exception");
                    return false;
                }
                try {
                    Thread.sleep(500);//0.5s
                } catch (InterruptedException e) {
                    LogManagerControl.ShowLog("LoginUI", "exit function pollCheckIsConfirmLogin on exception");
                    return false;
                }
            }//end of while
            return false;
        }

        //获取token
        private boolean getToken() {
            // Builds JSON with the uuid, encrypts it with the login-password routine and
            // URL-encodes it for the query. The reply is decrypted, and code 1 yields the token
            // and user id; any other code shows the server's message.
            try {
                JSONObject json = new JSONObject();
                json.put("twoDimensionUuid",QR_UUID);
                json.put("user","YOUR_APP_ID");
                json.put("pwd","YOUR_APP_SECRET");
                String s = json.toString();
                s = DESUtils.DesEncreptForLoginPassword(s);
                s = URLEncoder.encode(s,"utf-8");
                String step5 = HttpApi.getRequestNoheader("https://login.oa-portal.example/platform/login/TwoDimensionLoginAct.do?method=getMessageByDimensionUuid&param=" + s, null);
                String back = DESUtils.DesDecreptForLoginPassword(step5);
                // Encodes the decrypted text to GBK bytes and decodes those bytes as UTF-8 before
                // parsing.
                back = new String(back.getBytes("gbk"),"utf-8");
                json = new JSONObject(back);
                LogManagerControl.ShowLog("扫描登录第五步（获取userid和token）：", "code=" + json.optInt("code"));
                if(json.getInt("code") == 1){
                    JSONObject data = json.getJSONObject("data");
                    mToken = data.getString("token");
                    mUserId = data.getString("userid");
                    return true;
                }
                showMsg(json.getString("message"));
            } catch (Exception e) {
                showMsg("获取token失败");
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Posts the update to the event thread because callers run on the worker. The scaled image
         * is written into the passed icon itself, so scanSuccessIcon is rescaled in place each
         * time it is shown.
         */
        private void showIcon(final ImageIcon icon) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    try {
                        icon.setImage(icon.getImage().getScaledInstance(qrcode.getPreferredSize().width,
                                qrcode.getPreferredSize().height, Image.SCALE_DEFAULT));
                        qrcode.setIcon(icon);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Anchors the toast at the QR label; getLocationOnScreen throws when the label is not
         * showing, and that error is caught here.
         */
        private void showMsg(final String msg) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    try {
                        Toast.showTost(1000, msg, qrcode.getLocationOnScreen());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        //返回结果形如"(xxx)"，取出括号内的json部分用于解析
        private String getJsonString(String str) {
            // Keeps the text between the first '(' and the last ')', so "cb({\"a\":1})" gives
            // "{\"a\":1}". A null return, or ")x(" where the substring call throws, ends in a
            // parse failure that the callers' catch blocks treat as a failed step.
            if (StringUtils.isNullOrEmpty(str)) {
                return null;
            } else if (str.contains("(") && str.contains(")")) {
                return str.substring(str.indexOf('(') + 1, str.lastIndexOf(')'));
            } else {
                return null;
            }
        }

        /**
         * Called from stopQRCodeLogin on the event thread and read by the worker's loops.
         */
        public void setQuit(boolean quit) {
            this.quit = quit;
        }
    }
}
