/*
 * Wraps the getgrouplist request and its _ret form. makeChat builds the request from an optional
 * field map, received Chats only get the save step, getUserkey returns null, and isMiddleCommand
 * selects the middle view.
 */
package app.telvivel.command;

import app.telvivel.bean.Chat;

import java.util.HashMap;

public class GetGroupList extends Command {

    @Override
    public String getUserkey(Chat chat) {
        return null;
    }

    @Override
    public Command isCommand(Chat chat) {
        return "getgrouplist".equals(chat.command)
                || "getgrouplist_ret".equals(chat.command)
                ? this : null;
    }

    @Override
    public Chat makeChat(HashMap<String, String> dataHashMap) {
        if (dataHashMap == null) {
            dataHashMap = new HashMap<>();
        }
        // A houseid in the map would turn the command into group_getgrouplist through
        // getChatForGroup.
        Chat rltChat = getChatForHashMap(dataHashMap);
        rltChat.command = "getgrouplist";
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
