/*
 * Carries history sync data: Chat lists for one-to-one and group conversations, plus recent
 * contact and recent group entries and a synctime. The Chat entries can be finished with
 * Chat.dealHistoryChat, which fills direction and user_key.
 */
package app.telvivel.bean;

import java.util.List;

public class HistoryMessage {
    public List<Recentcontacts> recentcontacts;
    public String synctime;
    public List<Chat> chatmsg_history;
    public String messagekey;
    public String command;
    public String clienttype;
    public String form;


    //最近联系人的内部类
    public static class Recentcontacts {
        public String timestamp;
        public String type;
        public String id;
    }


    //最近群聊天的内部类
    public List<Recentgroups> recentgroups;
    public List<Chat> groupchatmsg_history;
    public static class Recentgroups {
        public String timestamp;
        public String name;
        public String id;
        public String type;
    }
}
