/*
 * Handles leaving and dissolving groups. For exitgroup_ret, the comma-separated message gives
 * houseid in field 0 and a status in field 1, and status "1" or "2" turns it into a left-the-group
 * notice. deletegroup_ret becomes a dissolved notice. Every Chat passed to dealChatForSocket then
 * gets a user_key and the save step.
 */
package app.telvivel.command;

import app.utils.StringUtils;
import app.telvivel.bean.Chat;
import app.telvivel.comment.ChatInit;

import java.util.HashMap;

public class ExitGroup extends Command {

    @Override
    public String getUserkey(Chat chat) {
        return ChatInit.getImusername() + "_" + chat.houseid + "chat_";
    }

    @Override
    public Command isCommand(Chat chat) {
        return "exitgroup".equals(chat.command)
                || "exitgroup_ret".equals(chat.command)
                || "deletegroup_ret".equals(chat.command)
                ? this : null;
    }

    @Override
    public Chat makeChat(HashMap<String, String> dataHashMap) {
        Chat rltChat = getChatForHashMap(dataHashMap);
        rltChat.command = "exitgroup";
        rltChat.dealChatForSendMessage();
        getChatForGroup(rltChat);
        return rltChat;
    }

    @Override
    public void dealChatForSocket(Chat chat) {
        if ("exitgroup_ret".equals(chat.command)) {
            try {
                String[] info = chat.message.split(",");
                // With any other status, message and houseid keep their incoming values, but
                // user_key is still set below from that houseid.
                if ("1".equals(info[1]) || "2".equals(info[1])) {
                    chat.houseid = info[0];
                    // The local user sees a first-person text; others are named by agentname when
                    // set, else by form, both through deleteMH.
                    if (chat.form.equals(ChatInit.getImusername())) {
                        chat.message = "你已退出群聊";
                    } else {
                        if (!StringUtils.isNullOrEmpty(chat.agentname)) {
                            chat.message = StringUtils.deleteMH(chat.agentname) + "已退出群聊";
                        } else {
                            chat.message = StringUtils.deleteMH(chat.form) + "已退出群聊";
                        }
                    }
                }
            } catch (Exception e) {
            }
        } else if ("deletegroup_ret".equals(chat.command)) {
            // Only field 0 is read here. E.g. "g1" and "g1,x" both set houseid to "g1".
            String[] info = chat.message.split(",");
            chat.houseid = info[0];
            chat.message = "该群已解散";
        }
        // Runs for all three commands, including plain exitgroup, whose message is left as it
        // came.
        chat.user_key = getUserkey(chat);
        chat.dealCharForSaveMessage();
    }

    @Override
    public boolean isMiddleCommand(Chat chat) {
        return true;
    }
}
