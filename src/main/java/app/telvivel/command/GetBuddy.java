/*
 * Wraps the getbuddyV3 request and its _ret form. makeChat builds the request from an optional
 * map, received Chats only get the save step, getUserkey gives no key, and the Chat is shown with
 * the middle view.
 */
package app.telvivel.command;

import app.telvivel.bean.Chat;

import java.util.HashMap;

public class GetBuddy extends Command{

    @Override
    public String getUserkey(Chat chat) {
        return null;
    }

    @Override
    public Command isCommand(Chat chat) {
        return "getbuddyV3".equals(chat.command)
                || "getbuddyV3_ret".equals(chat.command)
                ? this : null;
    }

    @Override
    public Chat makeChat(HashMap<String, String> dataHashMap) {
        // Null is treated as no fields, since getChatForHashMap iterates the map's entries.
        if (dataHashMap == null) {
            dataHashMap = new HashMap<>();
        }
        Chat rltChat = getChatForHashMap(dataHashMap);
        rltChat.command = "getbuddyV3";
        rltChat.dealChatForSendMessage();
        getChatForGroup(rltChat);
        return rltChat;
    }

    @Override
    public void dealChatForSocket(Chat chat) {
        chat.dealCharForSaveMessage();
    }

    @Override
    public boolean isMiddleCommand(Chat chat) {
        return true;
    }
}
