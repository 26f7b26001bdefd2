/*
 * Handles the group-creating form of a batch invite. The incoming message is read as a comma list,
 * and only when its second field is "1" does processing go on. In that case the third field
 * becomes houseid, msgContent is parsed as in BatchInvite into up to three names, and a notice is
 * built. When no names were listed, the creator gets a group-created text instead. Any other
 * status leaves the Chat as received.
 */
package app.telvivel.command;

import app.utils.StringUtils;
import app.telvivel.bean.Chat;
import app.telvivel.comment.ChatInit;

import java.util.HashMap;

public class BatchInviteCreate extends Command{

    @Override
    public String getUserkey(Chat chat) {
        // Uses the same key shape as BatchInvite: local name, underscore, houseid, then "chat_".
        return ChatInit.getImusername() + "_" + chat.houseid + "chat_";
    }

    @Override
    public Command isCommand(Chat chat) {
        return "batchInviteCreate".equals(chat.command)
                || "batchInviteCreate_ret".equals(chat.command)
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
            // message needs at least three comma fields. With fewer, an index throws before any
            // Chat field is assigned, and the catch leaves the Chat unchanged.
            String[] info = chat.message.split(",");
            // Only status "1" leads to a notice. E.g. "x,0,g1" skips everything, including
            // user_key and the save step.
            if ("1".equals(info[1])) {
                String names = "";
                String[] mems = chat.msgContent.split(";");
                String[] members_info;
                for (int i = 0; i < mems.length; i++) {
                    members_info = mems[i].split(",");
                    // Entries need three comma fields, and the third must be "1" for the member to
                    // be named.
                    if ("1".equals(members_info[2])) {
                        // With several entries, only indexes 0 to 2 are named. Unlike BatchInvite,
                        // the display name is appended here without deleteMH.
                        if (mems.length > 1 && i < 3) {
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

                        }else if(mems.length==1){
                            // With a single entry, names is assigned rather than appended, and the
                            // display name is preferred.
                            if (!StringUtils.isNullOrEmpty(members_info[1])) {
                                names = members_info[1];
                            } else {
                                names = StringUtils.deleteMH(members_info[0]);
                            }
                        }
                    }
                }

                // Set before getUserkey below, which builds the key from it.
                chat.houseid = info[2];
                if (chat.form.equals(ChatInit.getImusername())) {
                    // The count is added only from four entries up, and it counts every entry,
                    // listed or not.
                    if (mems.length < 4) {
                        chat.message = "你邀请" + names + "加入了群聊";
                    } else {
                        chat.message = "你邀请" + names + "等" + mems.length + "人加入了群聊";
                    }
                } else {
                    if (mems.length < 4) {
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
                // If nobody was named, the creator's invite text is replaced so the creator only
                // sees that the group was created.
                if(StringUtils.isNullOrEmpty(names) && chat.form.equals(ChatInit.getImusername())){
                    chat.message="你创建了群聊";
                }
                // The key and the save step come last, so they see the final houseid and message.
                chat.user_key = getUserkey(chat);
                chat.dealCharForSaveMessage();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean isMiddleCommand(Chat chat) {
        return true;
    }
}
