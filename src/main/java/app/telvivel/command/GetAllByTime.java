/*
 * Wraps the getallbytime request. makeChat accepts a null map as empty, so a request can be built
 * with no fields. Received Chats only get the save step. As it is not a middle command,
 * getChatItemView gives null.
 */
package app.telvivel.command;

import app.telvivel.bean.Chat;

import java.util.HashMap;

public class GetAllByTime extends Command {

    @Override
    public String getUserkey(Chat chat) {
        return null;
    }

    @Override
    public Command isCommand(Chat chat) {
        return "getallbytime".equals(chat.command)
                || "getallbytime_ret".equals(chat.command)
                ? this : null;
    }

    @Override
    public Chat makeChat(HashMap<String, String> dataHashMap) {
        // A null map is replaced with an empty one because getChatForHashMap iterates over it.
        if (dataHashMap == null) {
            dataHashMap = new HashMap<>();
        }
        Chat rltChat = getChatForHashMap(dataHashMap);
        rltChat.command = "getallbytime";
        rltChat.dealChatForSendMessage();
        getChatForGroup(rltChat);
        return rltChat;
    }

    @Override
    public void dealChatForSocket(Chat chat) {
        chat.dealCharForSaveMessage();
    }
}
