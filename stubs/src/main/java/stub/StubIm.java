// Stand-in for the IM server (WebSocket part of the stand-in server StubServer): sessions, message
// routing with offline delivery and history, buddy and group requests and notices.
package stub;

import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrameAggregator;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshakerFactory;
import io.netty.util.AttributeKey;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The IM part: one connection per user (a second login sends "break" to the first). Frames from
 * clients are JSON with URL-encoded values; frames to clients likewise, except getallbytime_ret.
 * Every method runs under the lock of the StubData object.
 */
final class StubIm {

    static final String HANDLER = "stub";
    static final int PING_SECONDS = 10;
    static final String FRIENDS = "我的好友";
    static final String BLACKLIST = "黑名单";
    static final int BUDDY_LIMIT = 300;

    private static final AttributeKey<Integer> USER = AttributeKey.valueOf("stub.user");
    private static final AttributeKey<String> BASE = AttributeKey.valueOf("stub.base");
    private static final AttributeKey<WebSocketServerHandshaker> HANDSHAKER = AttributeKey.valueOf("stub.handshaker");

    private final StubData data;
    private final Map<Integer, Channel> online = new HashMap<>();
    private final Map<Integer, List<String>> offline = new HashMap<>();
    private final List<Message> history = new ArrayList<>();
    private final String idPrefix = Long.toString(System.currentTimeMillis(), 36) + "-";
    private final AtomicLong ids = new AtomicLong();

    /** A routed chat or image, kept for getallbytime. */
    private static class Message {
        final long time = System.currentTimeMillis();
        final int from;
        final Integer toUser;
        final Integer toGroup;
        final Map<String, String> fields;

        Message(int from, Integer toUser, Integer toGroup, Map<String, String> fields) {
            this.from = from;
            this.toUser = toUser;
            this.toGroup = toGroup;
            this.fields = fields;
        }
    }

    StubIm(StubData data) {
        this.data = data;
    }

    // ---------------------------------------------------------------- connections

    void handshake(Channel ch, FullHttpRequest req, String host) {
        StubData.User u = data.byIm(decode(req.headers().get("username")));
        if (u == null) {
            ch.writeAndFlush(new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.FORBIDDEN,
                    Unpooled.EMPTY_BUFFER)).addListener(ChannelFutureListener.CLOSE);
            return;
        }
        // The client asks for no subprotocol: its publickey header must not come back.
        req.headers().remove(HttpHeaderNames.SEC_WEBSOCKET_PROTOCOL);
        WebSocketServerHandshaker hs = new WebSocketServerHandshakerFactory("ws://" + host + StubServer.WS_PATH,
                null, true, 1 << 20).newHandshaker(req);
        if (hs == null) {
            WebSocketServerHandshakerFactory.sendUnsupportedVersionResponse(ch);
            return;
        }
        ch.attr(HANDSHAKER).set(hs);
        ch.attr(BASE).set("http://" + host);
        hs.handshake(ch, req).addListener(f -> {
            if (f.isSuccess()) {
                ch.pipeline().addBefore(HANDLER, "wsAggregator", new WebSocketFrameAggregator(1 << 20));
                synchronized (data) {
                    open(ch, u.id);
                }
            }
        });
    }

    private void open(Channel ch, int user) {
        ch.attr(USER).set(user);
        Channel old = online.put(user, ch);
        if (old != null && old != ch) {
            old.attr(USER).set(null);
            old.write(new TextWebSocketFrame("break"));
            old.writeAndFlush(new CloseWebSocketFrame()).addListener(ChannelFutureListener.CLOSE);
            System.out.println("IM " + StubData.im(user) + " logged in again: break sent to the older connection");
        }
        System.out.println("IM " + StubData.im(user) + " connected");
        List<String> waiting = offline.remove(user);
        if (waiting != null) {
            for (String s : waiting) {
                ch.write(new TextWebSocketFrame(s));
            }
            ch.flush();
        }
    }

    boolean isOnline(int user) {
        return online.containsKey(user);
    }

    void drop(int user) {
        Channel ch = online.get(user);
        if (ch != null) {
            ch.close();
        }
    }

    void closed(Channel ch) {
        Integer user = ch.attr(USER).get();
        if (user != null && online.remove(user, ch)) {
            System.out.println("IM " + StubData.im(user) + " disconnected");
        }
    }

    void ping() {
        for (Channel ch : online.values()) {
            ch.writeAndFlush(new TextWebSocketFrame("ping"));
        }
    }

    void frame(Channel ch, WebSocketFrame f) {
        if (f instanceof CloseWebSocketFrame) {
            ch.attr(HANDSHAKER).get().close(ch, (CloseWebSocketFrame) f.retain());
        } else if (f instanceof PingWebSocketFrame) {
            ch.writeAndFlush(new PongWebSocketFrame(f.content().retain()));
        } else if (f instanceof TextWebSocketFrame && ch.attr(USER).get() != null) {
            String text = ((TextWebSocketFrame) f).text();
            // "t" (keep-alive) and "pong..." need no answer.
            if (text.startsWith("{")) {
                request(ch, ch.attr(USER).get(), text);
            }
        }
    }

    // ---------------------------------------------------------------- requests

    private void request(Channel ch, int me, String text) {
        Map<String, String> r = new HashMap<>();
        try {
            JSONObject o = new JSONObject(text);
            for (String k : o.keySet()) {
                r.put(k, decode(String.valueOf(o.get(k))));
            }
        } catch (RuntimeException e) {
            System.err.println("IM: unreadable frame from " + StubData.im(me) + ": " + text);
            return;
        }
        String cmd = r.getOrDefault("command", "");
        switch (cmd) {
            case "chat":
            case "img":
                chat(ch, me, cmd, r);
                break;
            case "group_chat":
            case "group_img":
                groupChat(ch, me, cmd, r);
                break;
            case "getbuddyV3":
                getBuddies(ch, me, r);
                break;
            case "getgrouplist":
                getGroupList(ch, me, r);
                break;
            case "getgroupinfoV2":
                getGroupInfo(ch, me, r);
                break;
            case "getgroupuserlistpaging":
                getGroupMembers(ch, me, r);
                break;
            case "getallbytime":
                getAllByTime(ch, me, r);
                break;
            case "addbuddy":
                addBuddy(me, r);
                break;
            case "deletebuddy":
                deleteBuddy(ch, me, r);
                break;
            case "movetoteam":
                moveToTeam(me, r);
                break;
            case "batchInviteCreate":
                createGroup(me, r);
                break;
            case "batchInvite":
                invite(me, r);
                break;
            case "kick":
                kick(me, r);
                break;
            case "exitgroup":
                exitGroup(me, r);
                break;
            case "modifygroup":
                modifyGroup(me, r);
                break;
            default:
                System.err.println("IM: unknown command from " + StubData.im(me) + ": " + cmd);
        }
    }

    private void chat(Channel ch, int me, String cmd, Map<String, String> r) {
        StubData.User to = data.byIm(r.get("sendto"));
        if (to == null) {
            System.err.println("IM: " + cmd + " to unknown user " + r.get("sendto"));
            return;
        }
        Map<String, String> f = frame(cmd, me, ch.attr(BASE).get(), r);
        f.put("sendto", StubData.im(to.id));
        copy(r, f, "message", "msgContent", "type", "clienttype");
        history.add(new Message(me, to.id, null, f));
        deliver(to.id, f);
        ch.writeAndFlush(new TextWebSocketFrame("messagekey " + r.getOrDefault("messagekey", "")));
    }

    private void groupChat(Channel ch, int me, String cmd, Map<String, String> r) {
        StubData.Group g = data.group(r.getOrDefault("houseid", ""));
        if (g == null || !g.members.contains(me)) {
            System.err.println("IM: " + cmd + " from " + StubData.im(me) + " to a group it is not in: " + r.get("houseid"));
            return;
        }
        Map<String, String> f = frame(cmd, me, ch.attr(BASE).get(), r);
        f.put("houseid", String.valueOf(g.id));
        f.put("housetitle", g.name);
        copy(r, f, "message", "msgContent", "type", "clienttype");
        history.add(new Message(me, null, g.id, f));
        for (int m : g.members) {
            if (m != me) {
                deliver(m, f);
            }
        }
        ch.writeAndFlush(new TextWebSocketFrame("messagekey " + r.getOrDefault("messagekey", "")));
    }

    private void getBuddies(Channel ch, int me, Map<String, String> r) {
        List<String> records = new ArrayList<>();
        for (StubData.Buddy b : data.buddiesOf(me)) {
            records.add(StubData.im(b.id) + "," + StubData.field(b.group) + "," + StubData.field(b.remarks) + ","
                    + (online.containsKey(b.id) ? "1" : "0"));
        }
        Map<String, String> f = reply("getbuddyV3_ret", me, ch, r);
        f.put("message", String.join("\t", records));
        send(ch, f);
    }

    private void getGroupList(Channel ch, int me, Map<String, String> r) {
        List<String> ids = new ArrayList<>(), states = new ArrayList<>();
        for (StubData.Group g : data.groups.values()) {
            if (g.members.contains(me)) {
                ids.add(String.valueOf(g.id));
                states.add("1");
            }
        }
        Map<String, String> f = reply("getgrouplist_ret", me, ch, r);
        f.put("message", String.join(",", ids));
        f.put("msgContent", String.join(",", states));
        send(ch, f);
    }

    private void getGroupInfo(Channel ch, int me, Map<String, String> r) {
        StubData.Group g = data.group(r.getOrDefault("message", ""));
        Map<String, String> f = reply("getgroupinfoV2_ret", me, ch, r);
        if (g != null && g.members.contains(me)) {
            String logo = StubData.fileUrl(ch.attr(BASE).get(), g.logo);
            f.put("message", g.id + "," + StubData.field(g.name) + "," + g.owner + "," + (logo.isEmpty() ? "-" : logo)
                    + "," + g.members.size());
            f.put("msgContent", g.description == null ? "" : g.description);
        } else {
            f.put("message", "");
        }
        send(ch, f);
    }

    private void getGroupMembers(Channel ch, int me, Map<String, String> r) {
        StubData.Group g = data.group(r.getOrDefault("msgContent", ""));
        String[] paging = r.getOrDefault("message", "").split(",");
        int size = paging.length > 0 ? Math.max(1, intOf(paging[0], 20)) : 20;
        int page = paging.length > 1 ? Math.max(1, intOf(paging[1], 1)) : 1;
        List<Integer> members = g != null && g.members.contains(me) ? g.members : new ArrayList<>();
        List<String> records = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(members.size(), page * size); i++) {
            StubData.User u = data.users.get(members.get(i));
            String logo = StubData.fileUrl(ch.attr(BASE).get(), u.avatar);
            records.add(StubData.im(u.id) + "," + (u.id == g.owner ? "1" : "0") + "," + StubData.field(u.truename)
                    + (logo.isEmpty() ? "" : "," + logo));
        }
        Map<String, String> f = reply("getgroupuserlistpaging_ret", me, ch, r);
        f.put("total", String.valueOf(members.size()));
        f.put("message", String.join("\t", records));
        f.put("msgContent", g == null ? "" : String.valueOf(g.id));
        send(ch, f);
    }

    /** Chats to this user and group chats of its groups since synctime (not URL-encoded). */
    private void getAllByTime(Channel ch, int me, Map<String, String> r) {
        long since = longOf(r.get("synctime"));
        JSONArray chats = new JSONArray(), groupChats = new JSONArray();
        for (Message m : history) {
            if (m.time <= since || m.from == me) {
                continue;
            }
            if (m.toUser != null && m.toUser == me) {
                chats.put(new JSONObject(m.fields));
            } else if (m.toGroup != null && data.groups.containsKey(m.toGroup)
                    && data.groups.get(m.toGroup).members.contains(me)) {
                groupChats.put(new JSONObject(m.fields));
            }
        }
        JSONObject o = new JSONObject();
        o.put("command", "getallbytime_ret");
        o.put("messagekey", r.getOrDefault("messagekey", ""));
        o.put("form", StubData.im(me));
        o.put("synctime", String.valueOf(System.currentTimeMillis()));
        o.put("chatmsg_history", chats);
        o.put("groupchatmsg_history", groupChats);
        ch.writeAndFlush(new TextWebSocketFrame(o.toString()));
    }

    // ---------------------------------------------------------------- buddies

    /** Status 1 added, 2 over the buddy cap, 3 refused (refuseBuddy, or the requester is on its blacklist), 0 failed. */
    private void addBuddy(int me, Map<String, String> r) {
        StubData.User to = data.byIm(r.getOrDefault("sendto", r.get("msgContent")));
        String group = StubData.field(r.get("message")).isEmpty() ? FRIENDS : StubData.field(r.get("message"));
        StubData.Buddy existing = to == null ? null : data.buddy(me, to.id);
        StubData.Buddy meInTheirs = to == null ? null : data.buddy(to.id, me);
        String status;
        if (to == null || to.id == me) {
            status = "0";
        } else if (to.refuseBuddy || meInTheirs != null && BLACKLIST.equals(meInTheirs.group)) {
            status = "3";
        } else if (existing == null && data.buddiesOf(me).size() >= BUDDY_LIMIT) {
            status = "2";
        } else {
            status = "1";
            if (existing != null) {
                existing.group = group;
            } else {
                data.buddiesOf(me).add(buddy(to.id, group));
            }
            if (meInTheirs == null) {
                data.buddiesOf(to.id).add(buddy(me, FRIENDS));
            }
        }
        Map<String, String> ret = reply("addbuddy_ret", me, online.get(me), r);
        ret.put("message", group + "," + status);
        ret.put("msgContent", to == null ? r.getOrDefault("sendto", "") : StubData.im(to.id) + "," + StubData.field(to.truename));
        deliver(me, ret);
        if ("1".equals(status) && existing == null) {
            Map<String, String> notice = frame("addbuddy", me, base(me), r);
            notice.put("sendto", StubData.im(to.id));
            notice.put("msgContent", StubData.im(to.id));
            notice.put("message", group);
            deliver(to.id, notice);
        }
    }

    private void deleteBuddy(Channel ch, int me, Map<String, String> r) {
        StubData.User to = data.byIm(r.getOrDefault("sendto", r.get("msgContent")));
        if (to != null) {
            data.buddiesOf(me).removeIf(b -> b.id == to.id);
        }
        ch.writeAndFlush(new TextWebSocketFrame("messagekey " + r.getOrDefault("messagekey", "")));
    }

    /** Moves a buddy to a team (contact group); moving to the blacklist tells the buddy. */
    private void moveToTeam(int me, Map<String, String> r) {
        StubData.User to = data.byIm(r.getOrDefault("msgContent", r.get("sendto")).split(",")[0]);
        String team = StubData.field(r.getOrDefault("message", "").split(",")[0]);
        if (to == null || to.id == me || team.isEmpty()) {
            System.err.println("IM: movetoteam from " + StubData.im(me) + " needs msgContent=oa:<id> and message=<team>");
            return;
        }
        String type = BLACKLIST.equals(team) ? "1" : "0";
        StubData.Buddy b = data.buddy(me, to.id);
        if (b == null) {
            data.buddiesOf(me).add(buddy(to.id, team));
        } else {
            b.group = team;
        }
        Map<String, String> ret = reply("movetoteam_ret", me, online.get(me), r);
        ret.put("message", team + "," + type);
        ret.put("msgContent", StubData.im(to.id));
        deliver(me, ret);
        if ("1".equals(type)) {
            Map<String, String> notice = frame("movetoteam", me, base(me), r);
            notice.put("sendto", StubData.im(to.id));
            notice.put("message", team + "," + type);
            notice.put("msgContent", StubData.im(to.id));
            deliver(to.id, notice);
        }
    }

    private static StubData.Buddy buddy(int id, String group) {
        StubData.Buddy b = new StubData.Buddy();
        b.id = id;
        b.group = group;
        b.remarks = "";
        return b;
    }

    // ---------------------------------------------------------------- groups

    /** batchInviteCreate {msgContent = invitees "oa:<id>" (comma or ';' list), message = optional name}. */
    private void createGroup(int me, Map<String, String> r) {
        StubData.Group g = new StubData.Group();
        g.id = data.groups.keySet().stream().mapToInt(Integer::intValue).max().orElse(2000) + 1;
        g.owner = me;
        g.members = new ArrayList<>(List.of(me));
        g.description = "";
        g.logo = data.groupLogo;
        String invited = addMembers(g, r.getOrDefault("msgContent", ""));
        g.name = StubData.field(r.getOrDefault("message", "").trim());
        if (g.name.isEmpty()) {
            List<String> names = new ArrayList<>();
            for (int i = 0; i < Math.min(3, g.members.size()); i++) {
                names.add(data.users.get(g.members.get(i)).truename);
            }
            g.name = String.join("、", names);
        }
        data.groups.put(g.id, g);
        for (int m : g.members) {
            Map<String, String> f = frame(m == me ? "batchInviteCreate_ret" : "batchInviteCreate", me, base(me), r);
            f.put("message", StubData.im(me) + ",1," + g.id);
            f.put("msgContent", invited);
            f.put("housetitle", g.name);
            deliver(m, f);
        }
    }

    /** batchInvite {message = groupId, msgContent = invitees}; only members may invite. */
    private void invite(int me, Map<String, String> r) {
        StubData.Group g = data.group(r.getOrDefault("message", ""));
        if (g == null || !g.members.contains(me)) {
            Map<String, String> f = reply("batchInvite_ret", me, online.get(me), r);
            f.put("message", r.getOrDefault("message", ""));
            f.put("msgContent", addMembers(null, r.getOrDefault("msgContent", "")));
            deliver(me, f);
            return;
        }
        String invited = addMembers(g, r.getOrDefault("msgContent", ""));
        for (int m : g.members) {
            Map<String, String> f = frame(m == me ? "batchInvite_ret" : "batchInvite", me, base(me), r);
            f.put("message", String.valueOf(g.id));
            f.put("msgContent", invited);
            f.put("housetitle", g.name);
            deliver(m, f);
        }
    }

    /**
     * Adds the listed users to the group (null: adds none) and returns the ';' list
     * "oa:<id>,<truename>,<flag>" with flag 1 for each one added.
     */
    private String addMembers(StubData.Group g, String list) {
        List<String> out = new ArrayList<>();
        for (String name : list.split("[,;\\s]+")) {
            if (name.isEmpty() || name.equals(StubData.IM_PREFIX)) {
                continue;
            }
            StubData.User u = data.byIm(name);
            boolean added = g != null && u != null && !g.members.contains(u.id);
            if (added) {
                g.members.add(u.id);
            }
            out.add((u == null ? name : StubData.im(u.id)) + "," + (u == null ? "" : StubData.field(u.truename)) + ","
                    + (added ? "1" : "0"));
        }
        return String.join(";", out);
    }

    /** kick {message = groupId, msgContent = "oa:<id>"}; only the owner may kick (others get no answer). */
    private void kick(int me, Map<String, String> r) {
        StubData.Group g = data.group(r.getOrDefault("message", ""));
        StubData.User who = data.byIm(r.getOrDefault("msgContent", "").split(",")[0]);
        if (g == null || g.owner != me || who == null || who.id == me || !g.members.contains(who.id)) {
            return;
        }
        List<Integer> told = new ArrayList<>(g.members);
        g.members.remove(Integer.valueOf(who.id));
        for (int m : told) {
            Map<String, String> f = frame(m == me ? "kick_ret" : "kick", me, base(me), r);
            f.put("message", g.id + ",1");
            f.put("msgContent", StubData.im(who.id) + "," + StubData.field(who.truename));
            f.put("housetitle", g.name);
            deliver(m, f);
        }
    }

    /** exitgroup {message = groupId}: a member leaves (status 1); the owner leaving dissolves the group (status 2); a non-member gets no answer. */
    private void exitGroup(int me, Map<String, String> r) {
        StubData.Group g = data.group(r.getOrDefault("message", ""));
        if (g == null || !g.members.contains(me)) {
            return;
        }
        boolean dissolve = g.owner == me;
        List<Integer> told = new ArrayList<>(g.members);
        if (dissolve) {
            data.groups.remove(g.id);
        } else {
            g.members.remove(Integer.valueOf(me));
        }
        for (int m : told) {
            Map<String, String> f;
            if (m == me || !dissolve) {
                f = frame("exitgroup_ret", me, base(me), r);
                f.put("message", g.id + "," + (dissolve ? "2" : "1"));
            } else {
                f = frame("deletegroup_ret", me, base(me), r);
                f.put("message", String.valueOf(g.id));
            }
            f.put("housetitle", g.name);
            deliver(m, f);
        }
    }

    /** modifygroup {message = groupId, msgContent = new name}; members may rename. */
    private void modifyGroup(int me, Map<String, String> r) {
        StubData.Group g = data.group(r.getOrDefault("message", ""));
        String name = StubData.field(r.getOrDefault("msgContent", "").trim());
        boolean ok = g != null && g.members.contains(me) && !name.isEmpty();
        if (ok) {
            g.name = name;
        }
        for (int m : ok ? g.members : List.of(me)) {
            Map<String, String> f = frame(m == me ? "modifygroup_ret" : "modifygroup", me, base(me), r);
            f.put("message", r.getOrDefault("message", "") + "," + (ok ? "1" : "0"));
            f.put("msgContent", name);
            deliver(m, f);
        }
    }

    // ---------------------------------------------------------------- frames

    /** A frame from a user: sender fields, the request's messagekey, a fresh messageid and the time. */
    private Map<String, String> frame(String command, int from, String base, Map<String, String> r) {
        StubData.User u = data.users.get(from);
        Map<String, String> f = new LinkedHashMap<>();
        f.put("command", command);
        f.put("form", StubData.im(from));
        f.put("messagekey", r.getOrDefault("messagekey", ""));
        f.put("messageid", idPrefix + ids.incrementAndGet());
        f.put("messagetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        f.put("agentname", u.truename);
        f.put("nickname", u.truename);
        f.put("agentId", String.valueOf(u.id));
        f.put("icon", StubData.fileUrl(base, u.avatar));
        return f;
    }

    /** A reply to a request of the user: form = sendto = the user. */
    private Map<String, String> reply(String command, int me, Channel ch, Map<String, String> r) {
        Map<String, String> f = frame(command, me, ch == null ? base(me) : ch.attr(BASE).get(), r);
        f.put("sendto", StubData.im(me));
        return f;
    }

    private String base(int user) {
        Channel ch = online.get(user);
        String base = ch == null ? null : ch.attr(BASE).get();
        return base == null ? "" : base;
    }

    private static void copy(Map<String, String> from, Map<String, String> to, String... keys) {
        for (String k : keys) {
            if (from.containsKey(k)) {
                to.put(k, from.get(k));
            }
        }
    }

    private static String encoded(Map<String, String> f) {
        JSONObject o = new JSONObject();
        for (Map.Entry<String, String> e : f.entrySet()) {
            o.put(e.getKey(), URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), StandardCharsets.UTF_8));
        }
        return o.toString();
    }

    private static void send(Channel ch, Map<String, String> f) {
        ch.writeAndFlush(new TextWebSocketFrame(encoded(f)));
    }

    /** To the user's connection, or kept until it next connects. */
    private void deliver(int user, Map<String, String> f) {
        Channel ch = online.get(user);
        if (ch != null && ch.isActive()) {
            send(ch, f);
        } else {
            offline.computeIfAbsent(user, k -> new ArrayList<>()).add(encoded(f));
        }
    }

    private static String decode(String s) {
        try {
            return s == null ? null : URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static int intOf(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    private static long longOf(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
