/*
 * Handles one-to-one and group text messages. makeChat picks group_chat when houseid is set and
 * chat otherwise. getUserkey keys a one-to-one chat by username and tousername, but a group chat
 * by the local name and houseid. Received Chats only go through dealCharForSaveMessage, and the
 * item view depends on isComMsg.
 */
package app.telvivel.command;

import app.utils.StringUtils;
import app.telvivel.bean.Chat;
import app.telvivel.command.basechatitem.ChatItemLeftViewChat;
import app.telvivel.command.basechatitem.ChatItemRightViewChat;
import app.telvivel.comment.ChatInit;

import java.util.HashMap;

public class ChatC extends Command {

    @Override
    public String getUserkey(Chat chat) {
        if ("chat".equals(chat.command)) {
            return chat.username + "_" + chat.tousername + "chat_";
        } else if ("group_chat".equals(chat.command)) {
            return ChatInit.getImusername() + "_" + chat.houseid + "chat_";
        }
        // Any other command gives an empty key, though isCommand accepts only the two commands
        // above.
        return "";
    }

    @Override
    public Command isCommand(Chat chat) {
        return "chat".equals(chat.command)
                || "group_chat".equals(chat.command)
                ? this : null;
    }

    @Override
    public Chat makeChat(HashMap<String, String> dataHashMap) {
        Chat rltChat = getChatForHashMap(dataHashMap);
        // Setting group_chat here means getChatForGroup below finds "group_" already present and
        // leaves the command alone.
        if (!StringUtils.isNullOrEmpty(rltChat.houseid)) {
            rltChat.command = "group_chat";
        }else {
            rltChat.command = "chat";
        }
        rltChat.dealChatForSendMessage();
        getChatForGroup(rltChat);
        return rltChat;
    }

    @Override
    public void dealChatForSocket(Chat chat) {
        chat.dealCharForSaveMessage();
    }

    @Override
    public Class getChatItemView(Chat chat) {
        // isComMsg "0" selects the right-side view; any other value, null included, selects the
        // left.
        if ("0".equals(chat.isComMsg)) {
            return ChatItemRightViewChat.class;
        } else {
            return ChatItemLeftViewChat.class;
        }
    }
}
