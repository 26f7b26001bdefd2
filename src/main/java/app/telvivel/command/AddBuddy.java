/*
 * Handles friend-add messages: it matches addbuddy and addbuddy_ret, builds an outgoing addbuddy
 * Chat from a field map, and rewrites a received Chat's message into a notice before setting its
 * user_key. Whether form equals sendto decides which party the notice speaks to. The same test
 * decides the order of the two names in the key.
 */
package app.telvivel.command;

import app.utils.StringUtils;
import app.telvivel.bean.Chat;

import java.util.HashMap;

public class AddBuddy extends Command {

    @Override
    public String getUserkey(Chat chat) {
        // When form equals sendto, form comes first; otherwise the first comma field of msgContent
        // comes first. E.g. form "a", sendto "a", msgContent "b,Bob" gives "a_bchat_".
        if(chat.form.equals(chat.sendto)){
            return chat.form + "_" + chat.msgContent.split(",")[0] + "chat_";
        }else{
            return chat.msgContent.split(",")[0] + "_" + chat.form + "chat_";
        }
    }

    @Override
    public Command isCommand(Chat chat) {
        return "addbuddy".equals(chat.command)
                || "addbuddy_ret".equals(chat.command)
                ? this : null;
    }

    @Override
    public Chat makeChat(HashMap<String, String> dataHashMap) {
        Chat rltChat = getChatForHashMap(dataHashMap);
        rltChat.command = "addbuddy";
        rltChat.dealChatForSendMessage();
        getChatForGroup(rltChat);
        return rltChat;
    }
    @Override
    public void dealChatForSocket(Chat chat) {
        chat.dealCharForSaveMessage();
        if (chat.form.equals(chat.sendto)) {
            // msgContent is read as name,display name. The display name is used when it is present
            // and non-empty; otherwise the first field is used, passed through
            // StringUtils.deleteMH.
            if(chat.msgContent.split(",").length>1&&!StringUtils.isNullOrEmpty(chat.msgContent.split(",")[1])){
                chat.message="你已添加了"+StringUtils.deleteMH(chat.msgContent.split(",")[1])+"为好友，你们现在可以聊天啦。 ";
            }else {
                chat.message="你已添加了"+StringUtils.deleteMH(chat.msgContent.split(",")[0])+"为好友，你们现在可以聊天啦。 ";
            }
            chat.tousername=chat.msgContent.split(",")[0];
            if(chat.msgContent.split(",").length>1){
                chat.toTruename=chat.msgContent.split(",")[1];
            }
        } else {
            // For the other party, agentname is preferred over form, and both go through deleteMH.
            if(!StringUtils.isNullOrEmpty(chat.agentname)){
                chat.message=StringUtils.deleteMH(chat.agentname)+"刚添加你为好友，赶快给他(她)发个消息吧。";
            }else{
                chat.message=StringUtils.deleteMH(chat.form)+"刚添加你为好友，赶快给他(她)发个消息吧。";
            }
        }
        // The key is set only after the notice, and it is built from form, sendto and msgContent
        // as in getUserkey.
        chat.user_key = getUserkey(chat);
    }

    @Override
    public boolean isMiddleCommand(Chat chat) {
        return true;
    }
}
