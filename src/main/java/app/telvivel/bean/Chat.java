/*
 * Holds one IM chat message as public string fields and prepares it for its three paths. Incoming
 * JSON goes through the String constructor, which URL-decodes each field, works out which side
 * sent it and asks Command for the handler that yields user_key. History entries get the same
 * treatment through dealHistoryChat. Outgoing messages are completed by dealChatForSendMessage and
 * turned into URL-encoded text by getString, which reads getMapFromChat. Equality and hashing use
 * messagekey alone.
 */
package app.telvivel.bean;

import app.App;
import app.utils.StringUtils;
import app.dalbeTor.OsCache;
import app.telvivel.command.ChatC;
import app.telvivel.command.Command;
import app.telvivel.comment.ChatInit;

import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class Chat implements Serializable {

    public String command;// 聊天消息指令
    public String messageid;
    public String form;//消息发送者
    public String sendto;//消息接收者
    public String message;//消息内容
    public String messagetime;//消息发送时间
    public String type;//发送者用户类型
    public String houseid;
    public String clienttype;
    public String sendtime;
    public String state;
    public String isComMsg;// 1：对方发来的 0：自己发出的
    /**
     * Unread count as text: the JSON constructor sets "1", dealHistoryChat sets "0", and ChatList
     * copies it.
     */
    public String newcount;
    public String username;
    public String tousername;
    public String user_key; // 消息的userkey,每个聊天窗口唯一
    public String agentId;
    public String msgContent;
    public String falg;
    public String messagekey; // 聊天消息Id
    public String dataName;
    public String dataInfo;
    public String agentname;
    public String agentcity;
    public String nickname;
    public String isdraft;
    public String housetitle;
    public String icon;
    public String toTruename;
    public String synctime;

    public Chat() {
    }


    //是通过json转换chat
    public Chat(String json) throws Exception {
        // A malformed string makes JSONObject throw, and the exception leaves the constructor, so
        // no half-built Chat is returned.
        JSONObject jsonObject = new JSONObject(json);
        messagekey = getString(jsonObject, "messagekey");
        command = getString(jsonObject, "command");
        messageid = getString(jsonObject, "messageid");
        houseid = getString(jsonObject, "houseid");
        form = getString(jsonObject, "form");
        sendtime = getString(jsonObject, "sendtime");
        sendto = getString(jsonObject, "sendto");
        agentname = getString(jsonObject, "agentname");
        message = getString(jsonObject, "message");
        messagetime = getString(jsonObject, "messagetime");
        type = getString(jsonObject, "type");
        clienttype = getString(jsonObject, "clienttype");
        state = getString(jsonObject, "state");
        agentId = getString(jsonObject, "agentId");
        msgContent = getString(jsonObject, "msgContent");
        nickname = getString(jsonObject, "nickname");
        housetitle = getString(jsonObject, "housetitle");
        icon = getString(jsonObject, "icon");
        // Overrides whatever state the JSON carried, so every parsed message starts with state
        // "1".
        state = "1";
        newcount = "1";
        falg = "1";
        // Runs before the command lookup so that username and tousername are already set when
        // getUserkey receives this object.
        dealSendAndForm();
        // 获取指令,并处理前台显示
        Command cmd = Command.getCommand(this);
        if (cmd != null) {
            user_key = cmd.getUserkey(this);
        } else {
            if (!StringUtils.isNullOrEmpty(houseid)) {
                command = "group_chat";
            } else {
                command = "chat";
            }
            message = "不支持该消息类型，请登陆APP查看";
            user_key = new ChatC().getUserkey(this);
        }
    }

    /**
     * Decides direction by comparing form with the logged-in IM username. Example: own name "a",
     * form "b", sendto "a" gives isComMsg "1", tousername "b" and username "a". If form is "a" the
     * roles swap, and the peer's display name comes from the contact cache, or "" when the peer is
     * not cached.
     */
    private void dealSendAndForm() {
        if (!form.equals(ChatInit.getImusername())) {
            isComMsg = "1";
            tousername = form; // 对方用户名(聊天窗口唯一标示)
            username = sendto; // 当前用户账号
            toTruename = nickname;
        } else {
            isComMsg = "0";
            tousername = sendto;
            username = form;
            toTruename = OsCache.getOSCacheInstance().getChatContactCache(tousername) == null ? "" : OsCache
                    .getOSCacheInstance().getChatContactCache(tousername).truename;
        }
        // Covers an empty sendto or form, which the JSON constructor produces for a missing key,
        // by falling back to the current user's IM name.
        if (StringUtils.isNullOrEmpty(username)) {
            username = ChatInit.getImusername();
        }
    }

    //用于解析history_chat处理
    public void dealHistoryChat() {
        state = "1";
        newcount = "0";
        falg = "1";
        dealSendAndForm();
        // 获取指令,并处理前台显示
        Command cmd = Command.getCommand(this);
        if (cmd != null) {
            user_key = cmd.getUserkey(this);
        } else {
            if (!StringUtils.isNullOrEmpty(houseid)) {
                command = "group_chat";
            } else {
                command = "chat";
            }
            message = "不支持该消息类型，请登陆APP查看";
            user_key = new ChatC().getUserkey(this);
        }
    }


    /**
     * Returns "" for a missing or empty key, because getString throws on a missing key and the
     * catch maps that to "". Values are URL-decoded as UTF-8, so "a%20b+c" becomes "a b c"; if
     * decoding fails, as on a stray "%", the raw value is kept.
     */
    private String getString(JSONObject json, String key) {
        try {
            String result = json.getString(key);
            try {
                result = URLDecoder.decode(result, "utf-8");
            } catch (Exception e) {
            }
            if (!StringUtils.isNullOrEmpty(result))
                return result;
            else
                return "";
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String toString() {
        // Leaves out toTruename and synctime; only used for logging.
        return "ChatC{" +
                "command='" + command + '\'' +
                ", messageid='" + messageid + '\'' +
                ", form='" + form + '\'' +
                ", sendto='" + sendto + '\'' +
                ", message='" + message + '\'' +
                ", messagetime='" + messagetime + '\'' +
                ", type='" + type + '\'' +
                ", houseid='" + houseid + '\'' +
                ", clienttype='" + clienttype + '\'' +
                ", sendtime='" + sendtime + '\'' +
                ", state='" + state + '\'' +
                ", isComMsg='" + isComMsg + '\'' +
                ", newcount='" + newcount + '\'' +
                ", username='" + username + '\'' +
                ", tousername='" + tousername + '\'' +
                ", user_key='" + user_key + '\'' +
                ", agentId='" + agentId + '\'' +
                ", msgContent='" + msgContent + '\'' +
                ", falg='" + falg + '\'' +
                ", messagekey='" + messagekey + '\'' +
                ", dataName='" + dataName + '\'' +
                ", dataInfo='" + dataInfo + '\'' +
                ", agentname='" + agentname + '\'' +
                ", agentcity='" + agentcity + '\'' +
                ", nickname='" + nickname + '\'' +
                ", isdraft='" + isdraft + '\'' +
                ", housetitle='" + housetitle + '\'' +
                ", icon='" + icon + '\'' +
                '}';
    }

    /**
     * Builds the outgoing payload by hand. Each non-empty value is URL-encoded, so quotes and
     * spaces cannot break the quoting; for example, message "hi there" is written as
     * "message":"hi+there". Key order follows HashMap iteration and is not fixed.
     */
    public String getString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        Iterator<Map.Entry<String, String>> it = getMapFromChat().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();

            if (!StringUtils.isNullOrEmpty(entry.getValue())) {
                sb.append("\"");
                sb.append(entry.getKey());
                sb.append("\"");
                sb.append(":");
                sb.append("\"");
                String result = entry.getValue();
                try {
                    result = URLEncoder.encode(result, "utf-8");
                } catch (Exception e) {
                }
                sb.append(result);
                sb.append("\"");
                sb.append(",");
            }
        }
        sb.setCharAt(sb.length() - 1, '}');
        System.out.println("发送的消息为====" + toString());

        return sb.toString();
    }

    /**
     * Lists the fields that go out with a message. Null entries stay in the map and getString
     * skips them, while houseid and msgContent are added only when non-empty.
     */
    public HashMap<String, String> getMapFromChat() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("command", command);
        map.put("form", form);
        map.put("sendto", sendto);
        map.put("clienttype", clienttype);
        map.put("message", message);
        map.put("messagekey", messagekey);
        map.put("agentname", agentname);
        map.put("agentId", agentId);
        map.put("housetitle", housetitle);
        map.put("agentcity", agentcity);
        map.put("type", type);
        map.put("synctime", synctime);
        if (!StringUtils.isNullOrEmpty(houseid)) {
            map.put("houseid", houseid);
        }
        if (!StringUtils.isNullOrEmpty(msgContent)) {
            map.put("msgContent", msgContent);
        }
        return map;
    }


    /**
     * Completes a message whose sendto, message and command the caller has already set. Each call
     * draws a new random messagekey, so calling it twice yields a message no longer equal to the
     * first. If no Command matches, user_key keeps its previous value.
     */
    public void dealChatForSendMessage() {
        form = ChatInit.getImusername();
        clienttype = ChatInit.getClientType();
        type = ChatInit.getUserType();
        agentname = App.getInstance().getUserInfo().getData().getName();
        messagekey = UUID.randomUUID().toString();
        isComMsg = "0";// 发送消息赋值
        username = ChatInit.getImusername();
        tousername = sendto;// 对方用户名--聊天窗口标示
        sendtime = StringUtils.getDate(); // 发送消息时间
        messagetime = StringUtils.getDate(); // 消息时间
        Command cmd = Command.getCommand(this);
        if (cmd != null) {
            user_key = cmd.getUserkey(this);
        }
    }

    /**
     * On the save path only the direction fields are recomputed; user_key and the counts stay as
     * they are.
     */
    public void dealCharForSaveMessage() {
        dealSendAndForm();
    }

    /**
     * Two Chats are equal when their messagekey matches, whatever their other fields hold;
     * hashCode uses the same key, so HashSet and HashMap agree with it.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        Chat chat = (Chat) o;
        if (!messagekey.equals(chat.messagekey)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return messagekey.hashCode();
    }
}
