// Stand-in for the office platform's directory (users, buddy lists, groups): the data of the
// stand-in server StubServer, read from its JSON file. Changes are kept in memory only.
package stub;

import com.google.gson.Gson;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Users, buddy lists and groups. Every caller holds the lock of this object.
 */
final class StubData {

    static final String IM_PREFIX = "oa:";

    static class Update {
        String version;
        String versionMsg;
        String url;
    }

    static class User {
        int id;
        String login;
        String password;
        String code;
        String truename;
        String city;
        String department;
        String phone;
        String email;
        String avatar;
        boolean refuseBuddy;
    }

    static class Buddy {
        int id;
        String group;
        String remarks;
    }

    static class Group {
        int id;
        String name;
        int owner;
        List<Integer> members;
        String description;
        String logo;
    }

    /** The file's layout. */
    private static class Content {
        Update update;
        int qrExpirySeconds;
        String groupLogo;
        List<User> users;
        Map<String, List<Buddy>> buddies;
        List<Group> groups;
    }

    final Update update;
    final int qrExpirySeconds;
    final String groupLogo;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, List<Buddy>> buddies = new HashMap<>();
    final Map<Integer, Group> groups = new LinkedHashMap<>();
    /** Avatar and logo files by the name they are served under (/files/<name>). */
    final Map<String, Path> files = new HashMap<>();

    StubData(Path file) throws Exception {
        Content c;
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            c = new Gson().fromJson(r, Content.class);
        }
        Path dir = file.toAbsolutePath().getParent();
        update = c.update;
        qrExpirySeconds = c.qrExpirySeconds > 0 ? c.qrExpirySeconds : 120;
        groupLogo = register(dir, c.groupLogo);
        for (User u : c.users) {
            u.avatar = register(dir, u.avatar);
            users.put(u.id, u);
        }
        if (c.buddies != null) {
            for (Map.Entry<String, List<Buddy>> e : c.buddies.entrySet()) {
                buddies.put(Integer.valueOf(e.getKey()), new ArrayList<>(e.getValue()));
            }
        }
        if (c.groups != null) {
            for (Group g : c.groups) {
                g.members = new ArrayList<>(g.members);
                g.logo = g.logo == null ? groupLogo : register(dir, g.logo);
                groups.put(g.id, g);
            }
        }
    }

    /** Registers a file relative to the data file's folder; returns the name it is served under. */
    private String register(Path dir, String relative) {
        if (relative == null || relative.isEmpty()) {
            return null;
        }
        Path p = dir.resolve(relative);
        String name = p.getFileName().toString();
        files.put(name, p);
        return name;
    }

    /** A user by login name or by id ("1001"), or null. */
    User byLogin(String name) {
        if (name == null) {
            return null;
        }
        for (User u : users.values()) {
            if (name.equals(u.login) || name.equals(String.valueOf(u.id))) {
                return u;
            }
        }
        return null;
    }

    /** A user by IM name ("oa:1001") or plain id, or null. */
    User byIm(String imName) {
        if (imName == null) {
            return null;
        }
        String id = imName.startsWith(IM_PREFIX) ? imName.substring(IM_PREFIX.length()) : imName;
        try {
            return users.get(Integer.valueOf(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    Group group(String id) {
        try {
            return groups.get(Integer.valueOf(id.trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    List<Buddy> buddiesOf(int userId) {
        return buddies.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    Buddy buddy(int userId, int buddyId) {
        for (Buddy b : buddiesOf(userId)) {
            if (b.id == buddyId) {
                return b;
            }
        }
        return null;
    }

    static String im(int id) {
        return IM_PREFIX + id;
    }

    /** The URL of a served file (avatar, logo, upload) at the given base, or "" for none. */
    static String fileUrl(String base, String name) {
        return name == null ? "" : base + "/files/" + name;
    }

    /** Text that sits inside comma/tab separated records must hold neither. */
    static String field(String s) {
        return s == null ? "" : s.replace(',', '，').replace('\t', ' ').replace(';', '；');
    }
}
