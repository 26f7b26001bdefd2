/*
 * Plays the phone in QR login. The server is started with codes that expire after 4 s. The code
 * shown in the login window is read back from its pixels with ZXing, and the phone's scan and
 * confirm go as plain HTTP calls to the server. The first test waits for the expiry toast and a
 * different code. The second takes a code just issued, scans and confirms it, then expects the
 * main window for user 1002.
 */
package app;

import static app.TestSupport.find;
import static app.TestSupport.startApp;
import static app.TestSupport.startServer;
import static app.TestSupport.waitFor;
import static app.TestSupport.waitForToast;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import app.ui.frame.LoginUI;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import javax.swing.Icon;
import javax.swing.JLabel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import stub.StubServer;

/** Job 3: QR-code login, the test playing the phone that reads the code LoginUI shows. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class QrLoginTest {
    private static StubServer server;

    @BeforeAll
    static void start() throws Exception {
        // codes expire after 4 s instead of 120 s
        server = startServer("\"qrExpirySeconds\": 120", "\"qrExpirySeconds\": 4");
        startApp();
    }

    @Test
    @Order(1)
    void anExpiredCodeIsToldAndReplaced() throws Exception {
        // shownUuid gives null until a readable code is shown, so this waits for the first one.
        String first = waitFor("QR code", QrLoginTest::shownUuid);
        // With the 4 s expiry this toast comes without any scan.
        waitForToast("二维码过期，请重新扫描");
        waitFor("a new QR code", () -> {
            String now = shownUuid();
            // A readable code different from the first one means it was replaced.
            return now != null && !now.equals(first);
        });
    }

    @Test
    @Order(2)
    void scanAndConfirmOpenTheMainWindowForThatUser() throws Exception {
        // a code just issued, so the phone's part is done well before it expires
        String old = waitFor("QR code", QrLoginTest::shownUuid);
        // Waiting for a code other than the one already shown starts a fresh 4 s window, leaving
        // the scan and confirm calls time to finish.
        String uuid = waitFor("a new QR code", () -> {
            String now = shownUuid();
            return now != null && !now.equals(old) ? now : null;
        });
        // Scan and confirm must each answer 200; the user named in the scan is the one the client
        // then logs in as.
        assertEquals(200, phone("scan?uuid=" + uuid + "&user=lisi"));
        assertEquals(200, phone("confirm?uuid=" + uuid));
        waitFor("main window", () -> App.getInstance().getMainWindow() != null && App.getInstance().getMainWindow().isShowing());
        assertEquals(1002, App.getInstance().getUserInfo().getData().getId());
        assertEquals("李四", App.getInstance().getUserInfo().getData().getName());
        assertNull(find(LoginUI.class, w -> true));
    }

    /** The text of the QR code in the login window, read from its pixels as a phone would; null when none shows. */
    private static String shownUuid() {
        LoginUI login = find(LoginUI.class, w -> true);
        // The QR label is the one whose icon is 180 pixels wide.
        JLabel label = login == null ? null : find(login, JLabel.class, l -> l.getIcon() != null && l.getIcon().getIconWidth() == 180);
        if (label == null) {
            return null;
        }
        Icon icon = label.getIcon();
        int w = icon.getIconWidth(), h = icon.getIconHeight();
        // The image is filled white before the icon is painted: a new TYPE_INT_RGB image starts
        // black, so any transparent part of the icon would otherwise read as dark.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        icon.paintIcon(label, g, 0, 0);
        g.dispose();
        try {
            // Pixels go in row by row with stride w; HybridBinarizer turns them into black and
            // white for QRCodeReader.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(w, h, img.getRGB(0, 0, w, h, null, 0, w))))).getText();
        } catch (ReaderException e) {
            // A missing or not yet readable code throws ReaderException, which counts here as no
            // code shown.
            return null;
        }
    }

    /** The phone's part, a stand-in-only call; answers the status. */
    private static int phone(String call) throws Exception {
        // Sends a GET to the server's /stub/qr/ path; the body is read as a string and dropped,
        // and only the status code is returned.
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create("http://127.0.0.1:" + server.port() + "/stub/qr/" + call)).build(),
                HttpResponse.BodyHandlers.ofString()).statusCode();
    }
}
