// Stand-in for the office platform's HTTP server (update check, login, QR login, user details,
// search, upload) and, through StubIm, for its IM server; both on one port. Not part of the client.
package stub;

import app.utils.DESUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.multipart.Attribute;
import io.netty.handler.codec.http.multipart.DefaultHttpDataFactory;
import io.netty.handler.codec.http.multipart.FileUpload;
import io.netty.handler.codec.http.multipart.HttpPostRequestDecoder;
import io.netty.handler.codec.http.multipart.InterfaceHttpData;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.util.internal.logging.InternalLoggerFactory;
import io.netty.util.internal.logging.JdkLoggerFactory;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * The stand-in server: HTTP on one port, with a WebSocket upgrade on {@link #WS_PATH} (StubIm).
 * State lives in memory; every request is handled under the lock of the StubData object.
 */
public final class StubServer {

    static final String DES_KEY = "YOUR_DES_KEY";
    static final String WS_PATH = "/im";
    static final Charset GBK = Charset.forName("GBK");

    private final StubData data;
    private final StubIm im;
    private final EventLoopGroup boss = new NioEventLoopGroup(1);
    private final EventLoopGroup workers = new NioEventLoopGroup();
    private Channel server;

    /** Session tokens (after the dynamic code or the QR login) to user id. */
    private final Map<String, Integer> sessions = new HashMap<>();
    /** Temporary tokens of the password step to user id. */
    private final Map<String, Integer> tempTokens = new HashMap<>();
    private final Map<String, Qr> qrCodes = new HashMap<>();
    /** Uploaded files by served name. */
    private final Map<String, byte[]> uploads = new HashMap<>();
    /** The last usage record (insertOrUpdateIsLimit) per user. */
    private final Map<Integer, Long> usage = new HashMap<>();
    /** Whether the next dispatch request fails (failNextDispatch). */
    private boolean failDispatch;

    /** One QR login: issued, then scanned by a user on the phone, then confirmed. */
    private static class Qr {
        final long issued = System.currentTimeMillis();
        Integer user;
        boolean confirmed;
    }

    /** A reply: status, content type and body. */
    private static class Reply {
        final HttpResponseStatus status;
        final String type;
        final byte[] body;

        Reply(HttpResponseStatus status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private StubServer(Path dataFile) throws Exception {
        data = new StubData(dataFile);
        im = new StubIm(data);
    }

    /** Args: [port] [dataFile], defaults 8090 and stubs/stub-data.json. */
    public static void main(String[] args) throws Exception {
        InternalLoggerFactory.setDefaultFactory(JdkLoggerFactory.INSTANCE);
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        Path file = Paths.get(args.length > 1 ? args[1] : "stubs/stub-data.json");
        StubServer s = start(port, file);
        System.out.println("Stand-in server at http://127.0.0.1:" + s.port() + " (IM ws://127.0.0.1:" + s.port()
                + WS_PATH + "), data " + file.toAbsolutePath());
    }

    /** Starts a server on the port (0: a free one) with the data file. */
    public static StubServer start(int port, Path dataFile) throws Exception {
        StubServer s = new StubServer(dataFile);
        s.bind(port);
        return s;
    }

    public int port() {
        return ((InetSocketAddress) server.localAddress()).getPort();
    }

    /** Whether the user has an open IM connection (what a test sees from the server's side). */
    public boolean online(int userId) {
        synchronized (data) {
            return im.isOnline(userId);
        }
    }

    /** Closes the user's IM connection as a dropped network would (the client then reconnects). */
    public void dropIm(int userId) {
        synchronized (data) {
            im.drop(userId);
        }
    }

    /** Whether a usage record (insertOrUpdateIsLimit) of the user has come in. */
    public boolean usageRecorded(int userId) {
        synchronized (data) {
            return usage.containsKey(userId);
        }
    }

    /** Makes the next IM dispatch request fail with 503, as an unreachable dispatch server would. */
    public void failNextDispatch() {
        synchronized (data) {
            failDispatch = true;
        }
    }

    public void stop() {
        server.close().syncUninterruptibly();
        boss.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
        workers.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
    }

    private void bind(int port) throws InterruptedException {
        server = new ServerBootstrap().group(boss, workers).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(20 << 20));
                        ch.pipeline().addLast(StubIm.HANDLER, new Handler());
                    }
                }).bind("127.0.0.1", port).sync().channel();
        workers.scheduleAtFixedRate(() -> {
            synchronized (data) {
                im.ping();
            }
        }, StubIm.PING_SECONDS, StubIm.PING_SECONDS, TimeUnit.SECONDS);
    }

    private final class Handler extends SimpleChannelInboundHandler<Object> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
            if (msg instanceof FullHttpRequest) {
                http(ctx, (FullHttpRequest) msg);
            } else if (msg instanceof WebSocketFrame) {
                synchronized (data) {
                    im.frame(ctx.channel(), (WebSocketFrame) msg);
                }
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            synchronized (data) {
                im.closed(ctx.channel());
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            System.err.println("stand-in server: " + cause);
            ctx.close();
        }
    }

    private void http(ChannelHandlerContext ctx, FullHttpRequest req) throws Exception {
        String uri = req.uri();
        int q = uri.indexOf('?');
        String path = q < 0 ? uri : uri.substring(0, q);
        String host = req.headers().get(HttpHeaderNames.HOST, "127.0.0.1:" + port());
        String base = "http://" + host;
        if (WS_PATH.equals(path) && "websocket".equalsIgnoreCase(req.headers().get(HttpHeaderNames.UPGRADE))) {
            synchronized (data) {
                im.handshake(ctx.channel(), req, host);
            }
            return;
        }
        Map<String, String> p = form(q < 0 ? "" : uri.substring(q + 1), null);
        Reply r;
        synchronized (data) {
            try {
                r = route(path, p, req, base);
            } catch (Exception e) {
                e.printStackTrace();
                r = text(HttpResponseStatus.INTERNAL_SERVER_ERROR, "error: " + e);
            }
        }
        FullHttpResponse res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, r.status, Unpooled.wrappedBuffer(r.body));
        res.headers().set(HttpHeaderNames.CONTENT_TYPE, r.type);
        HttpUtil.setContentLength(res, r.body.length);
        boolean keepAlive = HttpUtil.isKeepAlive(req);
        HttpUtil.setKeepAlive(res, keepAlive);
        ctx.writeAndFlush(res).addListener(keepAlive ? ChannelFutureListener.CLOSE_ON_FAILURE : ChannelFutureListener.CLOSE);
    }

    private Reply route(String path, Map<String, String> p, FullHttpRequest req, String base) throws Exception {
        if (path.startsWith("/files/")) {
            return file(path.substring("/files/".length()));
        }
        if ("/platform/app/im/uploadFile.do".equals(path)) {
            return upload(req, base);
        }
        body(req, p);
        String method = p.getOrDefault("method", "");
        switch (path) {
            case "/platform/app/appCheckUpdateAct.do":
                return updateCheck(p);
            case "/platform/app/login/OAAuthAct.do":
                return "verifyDynamicpwdWithTempToken".equals(method) ? verifyCode(p)
                        : "windowsAppLogin".equals(method) ? login(p) : notFound();
            case "/platform/app/login/appLoginAct.do":
                return "getUserInfo".equals(method) ? userInfo(env(p), base) : notFound();
            case "/platform/login/TwoDimensionLoginAct.do":
                return qrStep(method, p, base);
            case "/v2/login/loginAct.do":
                return "toLoginIndex".equals(method) ? qrImage(p.get("twoDimensionUuid")) : notFound();
            case "/platform/app/im/UserDetailsAct.do":
                switch (method) {
                    case "insertOrUpdateIsLimit":
                        return usageRecord(env(p));
                    case "getLotUserDetail":
                        return userDetails(env(p), base);
                    case "fuzzyQuery":
                        return search(env(p), base);
                    default:
                        return notFound();
                }
            case "/HttpConnection":
                if (failDispatch) {
                    failDispatch = false;
                    return text(HttpResponseStatus.SERVICE_UNAVAILABLE, "dispatch unavailable");
                }
                return dispatch(p, base);
            case "/stub/qr/scan":
                return qrScan(p.get("uuid"), p.get("user"));
            case "/stub/qr/confirm":
                return qrConfirm(p.get("uuid"));
            default:
                return notFound();
        }
    }

    // ---------------------------------------------------------------- update, login, user info

    private Reply updateCheck(Map<String, String> p) {
        boolean newer = compareVersions(data.update.version, p.getOrDefault("version", "")) > 0;
        JsonObject d = new JsonObject();
        d.addProperty("versionMsg", data.update.versionMsg);
        d.addProperty("url", data.update.url);
        JsonObject o = new JsonObject();
        o.addProperty("code", newer ? "1" : "10");
        o.addProperty("message", newer ? "发现新版本" + data.update.version : "已是最新版本");
        o.add("data", d);
        return new Reply(HttpResponseStatus.OK, "application/json;charset=GBK", o.toString().getBytes(GBK));
    }

    /** Compares dotted versions by their numbers ("1.10.0" > "1.9"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(number(x, i), number(y, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Reply login(Map<String, String> p) {
        StubData.User u = data.byLogin(p.get("name"));
        String pwd;
        try {
            pwd = DESUtils.DesDecreptForLoginPassword(base64(p.get("pwd")));
        } catch (Exception e) {
            pwd = null;
        }
        JsonObject o = new JsonObject();
        if (u == null || !u.password.equals(pwd)) {
            o.addProperty("code", 0);
            o.addProperty("msg", "用户名或密码错误");
            return json(o);
        }
        String temp = newToken();
        tempTokens.put(temp, u.id);
        o.addProperty("code", 1);
        o.addProperty("msg", "请输入动态口令");
        o.addProperty("tempToken", temp);
        o.addProperty("dynamicpwd", 1);
        return json(o);
    }

    private Reply verifyCode(Map<String, String> p) {
        StubData.User u = data.byLogin(p.get("username"));
        Integer id = tempTokens.get(p.getOrDefault("tempToken", ""));
        JsonObject o = new JsonObject();
        if (u == null || id == null || id != u.id) {
            o.addProperty("code", 0);
            o.addProperty("msg", "登录已失效，请重新登录");
        } else if (!u.code.equals(p.get("dynamicPwd"))) {
            o.addProperty("code", 0);
            o.addProperty("msg", "动态口令错误");
        } else {
            tempTokens.remove(p.get("tempToken"));
            JsonObject d = new JsonObject();
            d.addProperty("token", newSession(u.id));
            d.addProperty("id", u.id);
            o.addProperty("code", 1);
            o.addProperty("msg", "登录成功");
            o.add("data", d);
        }
        return json(o);
    }

    private Reply userInfo(Map<String, String> e, String base) throws Exception {
        String token = e.getOrDefault("token", "");
        Integer id = sessions.get(token);
        JsonObject o = new JsonObject();
        if (id == null || !String.valueOf(id).equals(e.get("resourceIdRsa"))) {
            o.addProperty("code", 0);
            o.addProperty("message", "登录已失效，请重新登录");
            return envelope(o);
        }
        StubData.User u = data.users.get(id);
        JsonObject d = new JsonObject();
        d.addProperty("id", u.id);
        d.addProperty("loginId", u.login);
        d.addProperty("name", u.truename);
        d.addProperty("city", u.city);
        d.addProperty("departmentName", u.department);
        d.addProperty("email", u.email);
        d.addProperty("mobile", u.phone);
        d.addProperty("imgUrl", StubData.fileUrl(base, u.avatar));
        d.addProperty("pctoken", token);
        d.addProperty("status", 1);
        o.addProperty("code", 1);
        o.addProperty("message", "成功");
        o.add("data", d);
        return envelope(o);
    }

    // ---------------------------------------------------------------- QR login

    private Reply qrStep(String method, Map<String, String> p, String base) throws Exception {
        JsonObject o = new JsonObject();
        if ("getUuid".equals(method)) {
            String uuid = UUID.randomUUID().toString().replace("-", "");
            qrCodes.put(uuid, new Qr());
            System.out.println("QR uuid " + uuid + " (phone: " + base + "/stub/qr/scan?uuid=" + uuid + "&user=<login>, then "
                    + base + "/stub/qr/confirm?uuid=" + uuid + ")");
            o.addProperty("code", 0);
            o.addProperty("data", uuid);
            return jsonp(o);
        }
        if ("getMessageByDimensionUuid".equals(method)) {
            return qrToken(p.get("param"));
        }
        Qr qr = liveQr(p.get("twoDimensionUuid"));
        if ("longConnection".equals(method)) {
            o.addProperty("code", qr == null ? 409 : qr.user != null ? 201 : 0);
        } else if ("confirmConnection".equals(method)) {
            o.addProperty("code", qr == null ? 409 : qr.confirmed ? 200 : 0);
        } else {
            return notFound();
        }
        o.addProperty("message", qr == null ? "expired" : qr.confirmed ? "confirmed" : qr.user != null ? "scanned" : "waiting");
        return jsonp(o);
    }

    /** The QR login of the uuid, or null when unknown or expired (an expired one is dropped). */
    private Qr liveQr(String uuid) {
        Qr qr = uuid == null ? null : qrCodes.get(uuid);
        if (qr != null && System.currentTimeMillis() - qr.issued > data.qrExpirySeconds * 1000L) {
            qrCodes.remove(uuid);
            qr = null;
        }
        return qr;
    }

    private Reply qrImage(String uuid) throws Exception {
        if (liveQr(uuid) == null) {
            return notFound();
        }
        BitMatrix m = new QRCodeWriter().encode(uuid, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply(HttpResponseStatus.OK, "image/png", out.toByteArray());
    }

    /** Step 5: the token of a confirmed QR login, once. */
    private Reply qrToken(String param) throws Exception {
        String uuid;
        try {
            uuid = JsonParser.parseString(DESUtils.DesDecreptForLoginPassword(base64(param)))
                    .getAsJsonObject().get("twoDimensionUuid").getAsString();
        } catch (Exception e) {
            uuid = null;
        }
        Qr qr = liveQr(uuid);
        JsonObject o = new JsonObject();
        if (qr == null || !qr.confirmed) {
            o.addProperty("code", 0);
            o.addProperty("message", uuid == null ? "bad param" : qr == null ? "expired" : "not confirmed");
        } else {
            qrCodes.remove(uuid);
            JsonObject d = new JsonObject();
            d.addProperty("token", newSession(qr.user));
            d.addProperty("userid", String.valueOf(qr.user));
            o.addProperty("code", 1);
            o.add("data", d);
            o.addProperty("message", "ok");
        }
        return text(HttpResponseStatus.OK, DESUtils.DesEncreptForLoginPassword(o.toString()));
    }

    /** Stand-in only: the phone scans the code as a user. */
    private Reply qrScan(String uuid, String user) {
        Qr qr = liveQr(uuid);
        StubData.User u = data.byLogin(user);
        if (qr == null || u == null) {
            return text(HttpResponseStatus.NOT_FOUND, qr == null ? "unknown or expired uuid" : "unknown user");
        }
        qr.user = u.id;
        return text(HttpResponseStatus.OK, "scanned by " + u.login);
    }

    /** Stand-in only: the phone confirms the login of a scanned code. */
    private Reply qrConfirm(String uuid) {
        Qr qr = liveQr(uuid);
        if (qr == null || qr.user == null) {
            return text(HttpResponseStatus.NOT_FOUND, qr == null ? "unknown or expired uuid" : "not scanned");
        }
        qr.confirmed = true;
        return text(HttpResponseStatus.OK, "confirmed");
    }

    // ---------------------------------------------------------------- user details, search, usage

    private Reply usageRecord(Map<String, String> e) throws Exception {
        Integer id = sessions.get(e.getOrDefault("token", ""));
        JsonObject o = new JsonObject();
        if (id != null) {
            usage.put(id, System.currentTimeMillis());
        }
        o.addProperty("code", id == null ? 0 : 1);
        o.addProperty("message", id == null ? "登录已失效" : "成功");
        return envelope(o);
    }

    private Reply userDetails(Map<String, String> e, String base) throws Exception {
        JsonObject o = new JsonObject();
        JsonArray list = new JsonArray();
        String error = "";
        if (!sessions.containsKey(e.getOrDefault("token", ""))) {
            error = "登录已失效，请重新登录";
        } else {
            boolean known = false;
            for (String name : e.getOrDefault("SoufunNames", "").split(",")) {
                if (name.trim().isEmpty()) {
                    continue;
                }
                StubData.User u = data.byIm(name);
                known |= u != null;
                // Unknown ids keep their place: callers read the list by position.
                list.add(userDetail(u, name.replace(StubData.IM_PREFIX, "").trim(), base));
            }
            if (!known && list.size() > 0) {
                error = "用户不存在";
                list = new JsonArray();
            }
        }
        o.addProperty("IsSuccess", error.isEmpty() ? "1" : "0");
        o.addProperty("ErrMsg", error);
        o.add("Data", list);
        return envelope(o);
    }

    private JsonObject userDetail(StubData.User u, String id, String base) {
        JsonObject d = new JsonObject();
        d.addProperty("SoufunId", id);
        d.addProperty("SoufunName", id);
        d.addProperty("LogoUrl", u == null ? "" : StubData.fileUrl(base, u.avatar));
        d.addProperty("CityName", u == null ? "" : u.city);
        d.addProperty("OrgName", u == null ? "" : u.department);
        d.addProperty("Phone", u == null ? "" : u.phone);
        d.addProperty("TrueName", u == null ? "" : u.truename);
        d.addProperty("Introduction", "");
        d.addProperty("Officeemail", u == null ? "" : u.email);
        d.addProperty("officephone", u == null ? "" : u.phone);
        d.addProperty("IsWorkmate", u == null ? "0" : "1");
        return d;
    }

    private Reply search(Map<String, String> e, String base) throws Exception {
        long began = System.currentTimeMillis();
        Integer me = sessions.get(e.getOrDefault("token", ""));
        String key = e.getOrDefault("name", "").trim().toLowerCase();
        int start = Math.max(0, intOf(e.get("start"), 0));
        int limit = Math.max(0, intOf(e.get("limit"), 20));
        JsonArray hits = new JsonArray();
        int count = 0;
        for (StubData.User u : data.users.values()) {
            if (me == null || key.isEmpty() || u.id == me || !(u.login.toLowerCase().contains(key)
                    || u.truename.toLowerCase().contains(key) || String.valueOf(u.id).contains(key))) {
                continue;
            }
            if (count++ >= start && hits.size() < limit) {
                JsonObject h = new JsonObject();
                h.addProperty("imusername", StubData.im(u.id));
                h.addProperty("username", u.login);
                h.addProperty("nickname", u.truename);
                h.addProperty("usertype", "oa");
                h.addProperty("logourl", StubData.fileUrl(base, u.avatar));
                h.addProperty("realname", u.truename);
                h.addProperty("sname", u.department);
                hits.add(h);
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("query", e.getOrDefault("name", ""));
        info.addProperty("sort", "");
        info.addProperty("filter", "");
        info.addProperty("count", count);
        info.addProperty("timeUsed", (int) (System.currentTimeMillis() - began));
        JsonObject o = new JsonObject();
        o.add("searchinfo", info);
        o.add("hits", hits);
        return envelope(o);
    }

    // ---------------------------------------------------------------- IM dispatch, files

    private Reply dispatch(Map<String, String> p, String base) {
        StubData.User u = data.byIm(p.get("username"));
        String host = base.substring("http://".length());
        JsonObject o = new JsonObject();
        o.addProperty("wsurl", u == null ? "" : "ws://" + host + WS_PATH);
        o.addProperty("desc", u == null ? "unknown user" : "ok");
        o.addProperty("publickey", u == null ? "" : newToken());
        o.addProperty("ip", host.contains(":") ? host.substring(0, host.lastIndexOf(':')) : host);
        o.addProperty("port", String.valueOf(port()));
        o.addProperty("state", u == null ? "0" : "1");
        o.addProperty("username", p.getOrDefault("username", ""));
        return json(o);
    }

    private Reply upload(FullHttpRequest req, String base) throws Exception {
        if (!HttpPostRequestDecoder.isMultipart(req)) {
            return text(HttpResponseStatus.OK, "Failed: no file");
        }
        HttpPostRequestDecoder decoder = new HttpPostRequestDecoder(new DefaultHttpDataFactory(false), req);
        try {
            FileUpload file = null;
            String type = "1";
            for (InterfaceHttpData d : decoder.getBodyHttpDatas()) {
                if (d instanceof FileUpload && "file".equals(d.getName())) {
                    file = (FileUpload) d;
                } else if (d instanceof Attribute && "type".equals(d.getName())) {
                    type = ((Attribute) d).getValue().trim();
                }
            }
            byte[] bytes = file == null ? new byte[0] : file.get();
            if (bytes.length == 0) {
                return text(HttpResponseStatus.OK, "Failed: empty file");
            }
            if (!"1".equals(type) || ImageIO.read(new ByteArrayInputStream(bytes)) == null) {
                return text(HttpResponseStatus.OK, "Failed: only images can be uploaded");
            }
            String ext = file.getFilename().replaceAll("^.*\\.", "").toLowerCase();
            String name = UUID.randomUUID().toString().replace("-", "") + (ext.matches("[a-z0-9]{1,5}") ? "." + ext : "");
            uploads.put(name, bytes);
            return text(HttpResponseStatus.OK, StubData.fileUrl(base, name));
        } finally {
            decoder.destroy();
        }
    }

    private Reply file(String name) throws Exception {
        byte[] bytes = uploads.get(name);
        Path path = data.files.get(name);
        if (bytes == null && path != null && Files.isRegularFile(path)) {
            bytes = Files.readAllBytes(path);
        }
        if (bytes == null) {
            return notFound();
        }
        String type = URLConnection.guessContentTypeFromName(name);
        return new Reply(HttpResponseStatus.OK, type == null ? "application/octet-stream" : type, bytes);
    }

    // ---------------------------------------------------------------- parameters and replies

    /** Adds the body's parameters: a JSON object, or urlencoded in the named charset (else UTF-8, else GBK). */
    private static void body(FullHttpRequest req, Map<String, String> p) {
        String body = req.content().toString(StandardCharsets.ISO_8859_1).trim();
        if (body.isEmpty()) {
            return;
        }
        if (body.startsWith("{")) {
            JsonObject o = JsonParser.parseString(req.content().toString(StandardCharsets.UTF_8)).getAsJsonObject();
            o.entrySet().forEach(en -> p.put(en.getKey(), en.getValue().isJsonPrimitive()
                    ? en.getValue().getAsString() : en.getValue().toString()));
            return;
        }
        Charset cs = null;
        String type = req.headers().get(HttpHeaderNames.CONTENT_TYPE, "");
        int i = type.toLowerCase().indexOf("charset=");
        if (i >= 0) {
            try {
                cs = Charset.forName(type.substring(i + 8).replaceAll("[;\\s\"].*$", ""));
            } catch (RuntimeException e) {
                cs = null;
            }
        }
        p.putAll(form(body, cs));
    }

    /** Decodes "a=1&b=2"; with no charset each value is tried as UTF-8, then GBK. */
    static Map<String, String> form(String s, Charset cs) {
        Map<String, String> p = new HashMap<>();
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            p.put(unescape(i < 0 ? pair : pair.substring(0, i), cs), i < 0 ? "" : unescape(pair.substring(i + 1), cs));
        }
        return p;
    }

    private static String unescape(String s, Charset cs) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') {
                b.write(' ');
            } else if (c == '%' && isHex(s, i + 1) && isHex(s, i + 2)) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] raw = String.valueOf(c).getBytes(c < 256 ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
                b.write(raw, 0, raw.length);
            }
        }
        byte[] bytes = b.toByteArray();
        if (cs != null) {
            return new String(bytes, cs);
        }
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes, GBK);
        }
    }

    private static boolean isHex(String s, int i) {
        return i < s.length() && Character.digit(s.charAt(i), 16) >= 0;
    }

    /** Base64 text that went through a query string may have lost its '+' to ' '. */
    private static String base64(String s) {
        return s == null ? "" : s.replace(' ', '+');
    }

    /** The DES envelope of a request: the OAInterEncryptPara parameter as a map. */
    private static Map<String, String> env(Map<String, String> p) {
        Map<String, String> m = new HashMap<>();
        try {
            JsonObject o = JsonParser.parseString(DESUtils.decrypt(base64(p.get("OAInterEncryptPara")), DES_KEY)).getAsJsonObject();
            o.entrySet().forEach(en -> m.put(en.getKey(), en.getValue().isJsonNull() ? "" : en.getValue().getAsString()));
        } catch (Exception e) {
            System.err.println("stand-in server: unreadable OAInterEncryptPara");
        }
        return m;
    }

    private static Reply envelope(JsonObject o) throws Exception {
        JsonObject w = new JsonObject();
        w.addProperty("OAInterEncrypt", DESUtils.encrypt(o.toString(), DES_KEY));
        return json(w);
    }

    private static Reply json(JsonObject o) {
        return new Reply(HttpResponseStatus.OK, "application/json;charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply jsonp(JsonObject o) {
        return text(HttpResponseStatus.OK, "(" + o + ")");
    }

    private static Reply text(HttpResponseStatus status, String s) {
        return new Reply(status, "text/plain;charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notFound() {
        return text(HttpResponseStatus.NOT_FOUND, "not found");
    }

    private String newSession(int userId) {
        String t = newToken();
        sessions.put(t, userId);
        return t;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static int intOf(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }
}
