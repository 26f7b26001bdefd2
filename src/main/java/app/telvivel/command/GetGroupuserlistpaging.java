/*
 * Wraps the getgroupuserlistpaging request and its _ret form. makeChat builds the request from an
 * optional field map and received Chats only get the save step. It keeps the base isMiddleCommand,
 * so getChatItemView returns null.
 */
package app.telvivel.command;

import app.telvivel.bean.Chat;

import java.util.HashMap;

public class GetGroupuserlistpaging extends Command {

    @Override
    public String getUserkey(Chat chat) {
        return null;
    }

    @Override
    public Command isCommand(Chat chat) {
        return "getgroupuserlistpaging".equals(chat.command)
                || "getgroupuserlistpaging_ret".equals(chat.command)
                ? this : null;
    }

    @Override
    public Chat makeChat(HashMap<String, String> dataHashMap) {
        // Null is replaced with an empty map so that getChatForHashMap has entries to iterate,
        // even when there are none.
        if (dataHashMap == null) {
            dataHashMap = new HashMap<>();
        }
        Chat rltChat = getChatForHashMap(dataHashMap);
        rltChat.command = "getgroupuserlistpaging";
        rltChat.dealChatForSendMessage();
        getChatForGroup(rltChat);
        return rltChat;
    }


    @Override
    public void dealChatForSocket(Chat chat) {
        chat.dealCharForSaveMessage();
    }
}
