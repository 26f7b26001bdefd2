/*
 * Turns a batch-invite message into a group notice. dealChatForSocket reads msgContent as
 * semicolon-separated entries, each a comma triple whose third field "1" marks it for naming. It
 * builds a short comma list of names, copies the incoming message into houseid, writes the notice
 * and then sets user_key from houseid. makeChat sets the command to batchInviteCreate, which
 * getCommand resolves to BatchInviteCreate rather than this class.
 */
package app.telvivel.command;

import app.utils.StringUtils;
import app.telvivel.bean.Chat;
import app.telvivel.comment.ChatInit;

import java.util.HashMap;

public class BatchInvite extends Command{

    @Override
    public String getUserkey(Chat chat) {
        // Builds the group key from the local name, then houseid. houseid must already be set, and
        // dealChatForSocket does that before calling this.
        return ChatInit.getImusername() + "_" + chat.houseid + "chat_";
    }

    @Override
    public Command isCommand(Chat chat) {
        return "batchInvite".equals(chat.command)
                || "batchInvite_ret".equals(chat.command)
                ? this : null;
    }

    @Override
    public Chat makeChat(HashMap<String, String> dataHashMap) {
        Chat rltChat = getChatForHashMap(dataHashMap);
        rltChat.command = "batchInviteCreate";
        rltChat.dealChatForSendMessage();
        getChatForGroup(rltChat);
        return rltChat;
    }

    @Override
    public void dealChatForSocket(Chat chat) {
        try {
            String names = "";
            String[] mems = chat.msgContent.split(";");
            String[] members_info;
            for (int i = 0; i < mems.length; i++) {
                members_info = mems[i].split(",");
                // Each entry needs at least three comma fields. A shorter entry throws before any
                // Chat field is assigned, so the catch at the end leaves message, houseid and
                // user_key as they came in.
                if ("1".equals(members_info[2])) {
                    // Only indexes 0 to 2 are listed.
                    if (mems.length > 1 && i < 3) {
                        // The display name in field 1 is preferred as it stands; otherwise field 0
                        // is used through deleteMH. Names are joined with commas.
                        if (!StringUtils.isNullOrEmpty(members_info[1])) {
                            if (names.isEmpty()) {
                                names = members_info[1];
                            } else {
                                names += "," + members_info[1];
                            }
                        } else {
                            if (names.isEmpty()) {
                                names = StringUtils.deleteMH(members_info[0]);
                            } else {
                                names += "," + StringUtils.deleteMH(members_info[0]);
                            }
                        }
                        if (chat.msgContent.contains(ChatInit.getImusername())) {

                        }

                    }else if(mems.length==1){
                        if (chat.msgContent.contains(ChatInit.getImusername())) {

                        }
                        // With exactly one entry, names is assigned rather than appended. Here
                        // field 1 also goes through deleteMH.
                        if (!StringUtils.isNullOrEmpty(members_info[1])) {
                            names = StringUtils.deleteMH(members_info[1]);
                        } else {
                            names = StringUtils.deleteMH(members_info[0]);
                        }
                    }
                }
            }
            // The incoming message is copied to houseid before message is overwritten below, so
            // getUserkey sees that value.
            chat.houseid = chat.message;
            if (chat.form.equals(ChatInit.getImusername())) {
                // Below four entries the count is omitted. From four up, "等N人" is added, where N
                // counts every entry, marked or not. E.g. five entries with A, B and C listed
                // gives "你邀请A,B,C等5人加入了群聊".
                if (mems.length < 4) {
                    chat.message = "你邀请" + names + "加入了群聊";
                } else {
                    chat.message = "你邀请" + names + "等" + mems.length + "人加入了群聊";
                }
            } else {
                if (mems.length < 4) {
                    // Others' invites name agentname when it is set, else form, both through
                    // deleteMH.
                    if (!StringUtils.isNullOrEmpty(chat.agentname)) {
                        chat.message = StringUtils.deleteMH(chat.agentname) + "邀请" + names + "加入了群聊";
                    } else {
                        chat.message = StringUtils.deleteMH(chat.form) + "邀请" + names + "加入了群聊";
                    }
                } else {
                    if (!StringUtils.isNullOrEmpty(chat.agentname)) {
                        chat.message = StringUtils.deleteMH(chat.agentname) + "邀请" + names + "等" + mems.length + "人加入了群聊";
                    } else {
                        chat.message = StringUtils.deleteMH(chat.form) + "邀请" + names + "等" + mems.length + "人加入了群聊";
                    }
                }
            }
            chat.user_key = getUserkey(chat);
            // The save step comes last, once message, houseid and user_key hold their final
            // values.
            chat.dealCharForSaveMessage();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean isMiddleCommand(Chat chat) {
        return true;
    }
}
