/*
 * Base for chat commands and the registry that dispatches to them. A static list holds one
 * instance per subclass, and getCommand returns the first whose isCommand accepts the Chat's
 * command string. Most subclasses build makeChat the same way: copy a field map into a Chat, set
 * the command, call dealChatForSendMessage, then getChatForGroup. dealChatForSocket rewrites
 * received Chats. The shared helpers here build list previews and pick item views.
 */
package app.telvivel.command;

import app.utils.StringUtils;
import app.telvivel.bean.Chat;
import app.telvivel.command.basechatitem.BaseMiddleView;
import app.telvivel.comment.ChatInit;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class Command {
    /**
     * Filled once by the static block below and scanned in order by getCommand.
     */
    static ArrayList<Command> commands = new ArrayList<>();

    static {
        commands.add(new MoveToTeam());// 移到分组
        commands.add(new DeleteBuddy());// 删除好友
        commands.add(new AddBuddy());// 添加好友
        commands.add(new BatchInvite());// 批量邀请
        commands.add(new BatchInviteCreate());//批量邀请(创建群聊)
        commands.add(new ExitGroup());// 退出/解散群聊
        commands.add(new GetBuddy());// 获取好友列表
        commands.add(new GetGroupList());// 获取群聊列表
        commands.add(new Kick());// 踢出群成员
        commands.add(new ModifyGroup());// 修改群
        commands.add(new ChatC());// 单人/群聊消息
        commands.add(new GetGroupInfo());//获取群信息
        commands.add(new GetGroupuserlistpaging());//分页获取群成员列表
        commands.add(new GetAllByTime());

        commands.add(new Img());//图片
        commands.add(new More());
        commands.add(new IgnoreC());//忽略的通知类命令
    }

    /**
     * Scans the list in order and returns null when nothing matches, e.g. an unknown command
     * string, so callers must handle null.
     */
    public static Command getCommand(Chat chat) {
        for (Command command : commands) {
            if (command.isCommand(chat) != null)
                return command;
        }
        return null;
    }

    /**
     * Wraps the string in a new Chat so matching goes through the same isCommand checks. Every
     * isCommand shown reads only the command field.
     */
    public static Command getCommand(String command) {
        Chat chat = new Chat();
        chat.command = command;
        return getCommand(chat);
    }

    // 检测是不是当前Command
    public abstract Command isCommand(Chat chat);

    // 获取userKey
    public abstract String getUserkey(Chat chat);

    // 制作Chat
    public abstract Chat makeChat(HashMap<String, String> dataHashMap);

    // 操作Chat
    public abstract void dealChatForSocket(Chat chat);


    // 使用户可以复写
    public String getChatListItemString(Chat chat) {
        return chat.message;
    }

    /**
     * Group chats, where houseid is set, get a sender prefix: toTruename for others' messages and
     * ChatInit.getTruename() for the local user's. E.g. houseid "g1", form not local, toTruename
     * "Ann" and message "hi" give "Ann: hi".
     */
    public String dealChatlistMsgContent(Chat chat) {
        String msgStrRlt = getChatListItemString(chat);
        if (StringUtils.isNullOrEmpty(chat.houseid)) {
            return msgStrRlt;
        }
        if (!chat.form.equals(ChatInit.getImusername())) {
            return chat.toTruename + ": " + msgStrRlt;
        } else {
            return ChatInit.getTruename() + ": " + msgStrRlt;
        }
    }

    public void getChatForGroup(Chat rltChat) {
        // The contains check stops a second prefix, so "group_chat" stays as it is. E.g. houseid
        // set with command "exitgroup" gives "group_exitgroup".
        if (!StringUtils.isNullOrEmpty(rltChat.houseid) && !rltChat.command.contains("group_"))
            rltChat.command = "group_" + rltChat.command;
    }

    /**
     * Copies each map entry by reflection into the declared Chat field of the same name. Keys with
     * no such field, or fields that cannot take a String, throw and are skipped.
     */
    public Chat getChatForHashMap(HashMap<String, String> dataHashMap) {
        Chat rltChat = new Chat();
        Field field;
        for (Map.Entry<String, String> itemEntry : dataHashMap.entrySet()) {
            try {
                field = Chat.class.getDeclaredField(itemEntry.getKey());
                field.setAccessible(true);
                field.set(rltChat, itemEntry.getValue());
            } catch (Exception ignore) {
                continue;
            }
        }
        return rltChat;
    }

    public boolean isMiddleCommand(Chat chat) {
        return false;
    }

    public Class getChatItemView(Chat chat) {
        // Middle commands get BaseMiddleView. Others get null unless a subclass overrides this, as
        // ChatC does.
        if (isMiddleCommand(chat)) {
            return BaseMiddleView.class;
        } else {
            return null;
        }
    }

}
