/*
 * Checks the client's low-level helpers without the UI: HttpApi's GET and POST against the local
 * test server and against a port nothing listens on, Utils.toServerUrl with and without the
 * app.server property, the DESUtils round trips, and the sizes ImageUtils.dealImage picks. Tests
 * that set app.server rely on the AfterEach hook to clear it.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.HttpApi.HttpApi;
import app.dalbeTor.ImageUtils;
import app.utils.Constant;
import app.utils.DESUtils;
import app.utils.Utils;

import java.awt.Dimension;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** What the jobs rest on: the HTTP calls, the address setting, the DES envelope, the image bounds. */
class NetTest {

    @AfterEach
    void clearSetting() {
        // Runs after every test, so the address set by the failed-connection and address tests is
        // not seen by later tests.
        System.clearProperty("app.server");
    }

    @Test
    void httpCallsReachTheStandInAndAFailedConnectionSaysSo() throws Exception {
        // The server is stopped in finally, so a failed assertion still shuts it down.
        stub.StubServer server = TestSupport.startServer();
        try {
            // GET with no parameters, the query string kept
            assertTrue(HttpApi.getRequestNoheader(Constant.QrCode1Step, null).startsWith("({\"code\":0"));
            // form POST and reply in GBK: the Chinese text arrives intact
            Map<String, String> map = new HashMap<>();
            map.put("method", "checkUpdateIM");
            map.put("version", "1.5.0");
            assertTrue(HttpApi.postRequestByGBK(Constant.REQUEST_UPDATE, map).contains("修复已知问题"));
        } finally {
            server.stop();
        }
        int closed;
        // Binding to port 0 gets a free port from the OS; the socket closes at the end of the try,
        // so nothing listens there and a connection to it is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        System.setProperty("app.server", "http://127.0.0.1:" + closed);
        // Both the GBK GET and the plain POST report the refused connection by returning
        // CONNECTION_FAIL rather than throwing.
        assertEquals("CONNECTION_FAIL", HttpApi.getRequestNoheaderGBK(Constant.QrCode1Step, null));
        assertEquals("CONNECTION_FAIL", HttpApi.postRequest(Constant.URL_CHAT_HOST + Constant.URL_CHAT_DIAODU_PATH, new HashMap<>()));
    }

    @Test
    void addressSettingReplacesOnlySchemeHostAndPort() {
        String url = "https://login.oa-platform.example/platform/x.do?method=a&b=c";
        // Without app.server the URL comes back unchanged.
        assertEquals(url, Utils.toServerUrl(url));
        System.setProperty("app.server", "http://127.0.0.1:8090/");
        // Only scheme, host and port are swapped: the setting's trailing slash is not doubled, and
        // path and query stay as they were.
        assertEquals("http://127.0.0.1:8090/platform/x.do?method=a&b=c", Utils.toServerUrl(url));
        // With no path in the URL, the query follows the port directly.
        assertEquals("http://127.0.0.1:8090?x=1", Utils.toServerUrl("http://a.example?x=1"));
    }

    @Test
    void desEnvelopeRoundTripsAndAnotherKeyCannotReadIt() throws Exception {
        // Non-ASCII text and the characters + / = check that nothing is lost or altered on the way
        // through.
        String text = "{\"name\":\"张三\",\"token\":\"t+/=\"}";
        String sealed = DESUtils.encrypt(text, "YOUR_DES_KEY");
        assertNotEquals(text, sealed);
        assertEquals(text, DESUtils.decrypt(sealed, "YOUR_DES_KEY"));
        // This pair takes no key argument and must still round-trip the same text.
        assertEquals(text, DESUtils.DesDecreptForLoginPassword(DESUtils.DesEncreptForLoginPassword(text)));
        String other;
        // With another key, decryption may throw or return other text; either case, null or a
        // different string, makes the assertion below hold.
        try {
            other = DESUtils.decrypt(sealed, "CHANGEME");
        } catch (Exception e) {
            other = null;
        }
        assertNotEquals(text, other);
    }

    @Test
    void imagesShrinkToTheBubbleBoundsKeepingTheirShape() {
        // Worked sizes: 700x300 is halved to 350x150 and 300x600 to 150x300, each keeping its
        // ratio; 100x80 comes back unchanged.
        assertEquals(new Dimension(350, 150), ImageUtils.dealImage(new Dimension(700, 300)));
        assertEquals(new Dimension(150, 300), ImageUtils.dealImage(new Dimension(300, 600)));
        assertEquals(new Dimension(100, 80), ImageUtils.dealImage(new Dimension(100, 80)));
    }
}
