/*
 * Builds the rows of the conversation list, one per chat window, identified by user_key. Each
 * contact-style constructor starts an empty row with the current time and a zero count. It then
 * derives user_key by filling a throwaway Chat with command, tousername and username and passing
 * it to the Command handler. The Chat constructor instead copies the key and count from a message
 * and looks up name and icon in OsCache. equals and hashCode use user_key, so rows for the same
 * window collide in sets and lists.
 */
package app.telvivel.bean;

import app.bean.ChatSearchInfo;
import app.bean.ChatUser;
import app.utils.StringUtils;
import app.dalbeTor.OsCache;
import app.telvivel.command.Command;
import app.telvivel.comment.ChatInit;

import java.io.Serializable;

public class ChatList implements Serializable{

    public String imusername;// 自己的IM用户名
    /**
     * Key of the chat window this row stands for, and the only field that equality looks at.
     */
    public String user_key;
    /**
     * Unread count as text; the contact constructors set "0" and the Chat constructor copies the
     * message's value.
     */
    public String newcount;
    public String showname;
    public String messagetime;
    public String houseid;
    public String tousername;
    public String msgContent;
    public String icon;

    public ChatList() {
    }

    /**
     * The peer's IM name is the ChatUser's SoufunName with the ChatInit.getQianZhui() prefix put
     * in front.
     */
    public ChatList(ChatUser chatUser) {
        msgContent = "";
        messagetime = StringUtils.getDate();
        newcount = "0";
        imusername = ChatInit.getImusername();
        showname = chatUser.TrueName;
        icon = chatUser.LogoUrl;
        tousername = ChatInit.getQianZhui() + chatUser.SoufunName;
        // Built only to obtain user_key and dropped afterwards.
        Chat chat = new Chat();
        if (StringUtils.isNullOrEmpty(chat.houseid)) {
            chat.command = "chat";
        } else {
            chat.command = "group_chat";
        }
        chat.tousername = tousername;
        chat.username = imusername;
        user_key = Command.getCommand(chat).getUserkey(chat);

    }

    public ChatList(Contacts contacts) {
        msgContent = "";
        messagetime = StringUtils.getDate();
        // Keeps the contact's houseid and passes it to the throwaway Chat, so a contact with a
        // houseid gets a group_chat key.
        houseid = contacts.houseid;
        newcount = "0";
        imusername = ChatInit.getImusername();
        showname = contacts.name;
        icon = contacts.icon;
        tousername = contacts.imusername;
        Chat chat = new Chat();
        chat.houseid = contacts.houseid;
        if (StringUtils.isNullOrEmpty(chat.houseid)) {
            chat.command = "chat";
        } else {
            chat.command = "group_chat";
        }
        chat.tousername = tousername;
        chat.username = imusername;
        user_key = Command.getCommand(chat).getUserkey(chat);
    }

    public ChatList(ImChatGroupMember member) {
        msgContent = "";
        messagetime = StringUtils.getDate();
        newcount = "0";
        imusername = ChatInit.getImusername();
        showname = member.truename;
        icon = member.logourl;
        tousername = member.imusername;
        Chat chat = new Chat();
        if (StringUtils.isNullOrEmpty(chat.houseid)) {
            chat.command = "chat";
        } else {
            chat.command = "group_chat";
        }
        chat.tousername = tousername;
        chat.username = imusername;
        user_key = Command.getCommand(chat).getUserkey(chat);
    }

    public ChatList(ImContact contact) {
        msgContent = "";
        messagetime = StringUtils.getDate();
        newcount = "0";
        imusername = ChatInit.getImusername();
        showname = contact.truename;
        icon = contact.logourl;
        tousername = contact.imusername;
        Chat chat = new Chat();
        if (StringUtils.isNullOrEmpty(chat.houseid)) {
            chat.command = "chat";
        } else {
            chat.command = "group_chat";
        }
        chat.tousername = tousername;
        chat.username = imusername;
        user_key = Command.getCommand(chat).getUserkey(chat);
    }

    /**
     * Search results always open a one-to-one chat: houseid is "" and the command is fixed to
     * chat.
     */
    public ChatList(ChatSearchInfo.ChatSearchInfoUser user) {
        msgContent = "";
        messagetime = StringUtils.getDate();
        houseid = "";
        newcount = "0";
        imusername = ChatInit.getImusername();
        showname = user.realname;
        icon = user.logourl;
        tousername = user.imusername;
        Chat chat = new Chat();
        chat.houseid = "";
        chat.command = "chat";
        chat.tousername = tousername;
        chat.username = imusername;
        user_key = Command.getCommand(chat).getUserkey(chat);
    }

    /**
     * Turns a message into a row, reading tousername, isComMsg and toTruename as Chat's
     * dealSendAndForm set them. With no houseid, the name comes from agentname for incoming
     * messages, otherwise toTruename, otherwise the contact cache, otherwise "". With a houseid it
     * is the cached group name, then housetitle, then "群聊". The preview text comes from the
     * handler chosen by the command string.
     */
    public ChatList(Chat chat) {
        imusername = ChatInit.getImusername();
        user_key = chat.user_key;
        newcount = chat.newcount;
        messagetime = chat.messagetime;
        houseid = chat.houseid;
        tousername = chat.tousername;
        if (StringUtils.isNullOrEmpty(chat.houseid)) {
            if ("1".equals(chat.isComMsg)) {
                showname = chat.agentname;
            } else if (!StringUtils.isNullOrEmpty(chat.toTruename)) {
                showname = chat.toTruename;
            } else {
                OsCache.getOSCacheInstance().getChatContactCache(tousername);
                showname = OsCache.getOSCacheInstance().getChatContactCache(tousername) == null ? "" : OsCache
                        .getOSCacheInstance().getChatContactCache(tousername).truename;
            }
            // The icon for one-to-one rows always comes from the contact cache whatever the
            // direction, and is "" when the peer is not cached.
            icon = OsCache.getOSCacheInstance().getChatContactCache(tousername) == null ? "" : OsCache
                    .getOSCacheInstance().getChatContactCache(tousername).logourl;
            msgContent = Command.getCommand(chat.command).dealChatlistMsgContent(chat);
        } else {
            showname = OsCache.getOSCacheInstance().getChatGroupCache(houseid) == null ? "" : OsCache
                    .getOSCacheInstance().getChatGroupCache(houseid).name;
            if (StringUtils.isNullOrEmpty(showname)) {
                showname = chat.housetitle;
            }
            if (StringUtils.isNullOrEmpty(showname)) {
                showname = "群聊";
            }
            msgContent = Command.getCommand(chat.command).dealChatlistMsgContent(chat);
            icon = OsCache.getOSCacheInstance().getChatGroupCache(houseid) == null ? "" : OsCache
                    .getOSCacheInstance().getChatGroupCache(houseid).logourl;
        }
    }

    /**
     * Compares user_key only, and hashCode follows it.
     */
    @Override
    public boolean equals(Object o) {
        // Any object that is not a ChatList, null included, is unequal.
        if (!(o instanceof ChatList))
            return false;
        else{
            ChatList chatList = (ChatList) o;
            if (user_key.equals(chatList.user_key))
                return true;
            else
                return false;
        }
    }

    @Override
    public int hashCode() {
        return user_key == null ? 0 : user_key.hashCode();
    }

    @Override
    public String toString() {
        return "Chatlist{" +
                "imusername='" + imusername + '\'' +
                ", user_key='" + user_key + '\'' +
                ", newcount='" + newcount + '\'' +
                ", showname='" + showname + '\'' +
                ", messagetime='" + messagetime + '\'' +
                ", houseid='" + houseid + '\'' +
                ", tousername='" + tousername + '\'' +
                ", msgContent='" + msgContent + '\'' +
                ", icon='" + icon + '\'' +
                '}';
    }
}
