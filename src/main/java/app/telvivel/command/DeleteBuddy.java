/*
 * Registers deletebuddy and deletebuddy_ret. makeChat builds an outgoing deletebuddy Chat from a
 * field map, dealChatForSocket leaves received Chats untouched, getUserkey returns null, and the
 * Chat is shown with the middle view.
 */
package app.telvivel.command;

import app.telvivel.bean.Chat;

import java.util.HashMap;

public class DeleteBuddy extends Command {


    @Override
    public String getUserkey(Chat chat) {
        return null;
    }

    @Override
    public Command isCommand(Chat chat) {
        return "deletebuddy".equals(chat.command)
                || "deletebuddy_ret".equals(chat.command)
                ? this : null;
    }

    @Override
    public Chat makeChat(HashMap<String, String> dataHashMap) {
        Chat rltChat = getChatForHashMap(dataHashMap);
        rltChat.command = "deletebuddy";
        rltChat.dealChatForSendMessage();
        // The group_ prefix is added only if the map supplied a houseid.
        getChatForGroup(rltChat);
        return rltChat;
    }

    @Override
    public void dealChatForSocket(Chat chat) {

    }

    @Override
    public boolean isMiddleCommand(Chat chat) {
        return true;
    }
}
