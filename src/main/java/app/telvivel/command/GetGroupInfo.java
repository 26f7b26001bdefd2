/*
 * Wraps the getgroupinfoV2 request and its _ret form. makeChat builds the request from an optional
 * field map, received Chats only get the save step, getUserkey returns null, and isMiddleCommand
 * selects the middle view.
 */
package app.telvivel.command;

import app.telvivel.bean.Chat;

import java.util.HashMap;

public class GetGroupInfo extends Command {

    @Override
    public String getUserkey(Chat chat) {
        return null;
    }

    @Override
    public Command isCommand(Chat chat) {
        return "getgroupinfoV2".equals(chat.command)
                || "getgroupinfoV2_ret".equals(chat.command)
                ? this : null;
    }

    @Override
    public Chat makeChat(HashMap<String, String> dataHashMap) {
        if (dataHashMap == null) {
            dataHashMap = new HashMap<>();
        }
        // With an empty map every Chat field keeps its default, so getChatForGroup adds the group_
        // prefix only when houseid is supplied.
        Chat rltChat = getChatForHashMap(dataHashMap);
        rltChat.command = "getgroupinfoV2";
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
