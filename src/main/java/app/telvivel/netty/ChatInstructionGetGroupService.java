/*
 * Synchronizes chat groups. A getgrouplist reply lists server ids, with notify states in
 * msgContent matched by index. New ids are inserted with a placeholder name and a detail request
 * is sent for each, and local groups the server no longer lists are deleted. The position counter
 * tracks detail requests that have no answer yet. History synchronization starts once the counter
 * is zero, whether the replies succeeded or failed.
 */
package app.telvivel.netty;

import app.utils.LogManagerControl;
import app.utils.StringUtils;
import app.dalbeTor.IconUtils;
import app.dalbeTor.OsCache;
import app.telvivel.bean.Chat;
import app.telvivel.bean.ImChatGroup;
import app.telvivel.command.Command;
import app.telvivel.observer.BaseObservable;
import app.telvivel.sqlite.dao.BaseDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取聊天室列表，同时，对本地聊天室进行同步
 *
 */
public class ChatInstructionGetGroupService {

    public void start() {
        LogManagerControl.ShowLog("开始同步群组数据","");
        getGroups();
    }

    // 获取群组列表
    public void getGroups() {
        Command command = Command.getCommand("getgrouplist");
        final Chat chat = command.makeChat(null);
        BaseObservable.addInstructionHandler(chat, new BaseObservable.InstructionHandler() {
            public void startInstruction(Chat chat) {
                List<String> stringList = new ArrayList<String> ();
                List<ImChatGroup> lists = BaseDao.getImChatDao().getListChatGroup("","");
                // Server ids already in the database, read before the reply is applied. They are
                // used to find new and removed groups.
                List<String> oldLists = new ArrayList<String>();
                for(ImChatGroup imChatGroup:lists){
                    oldLists.add(imChatGroup.serverid);
                }
                try {
                    String[] arry = chat.message.split(",");
                    String[] msgContents = chat.msgContent.split(",");
                    for (int i = 0; i < arry.length; i++) {
                        if (!StringUtils.isNullOrEmpty(arry[i])) {

                            ImChatGroup imChatGroup = new ImChatGroup();
                            imChatGroup.serverid = arry[i];
                            // If msgContent has fewer entries than message, the remaining groups
                            // get a null notify state.
                            imChatGroup.notifyState = i < msgContents.length ? msgContents[i] : null;
                            imChatGroup.name = "群聊";
                            stringList.add(imChatGroup.serverid);
                            // 判断是否已经存在本地数据库
                            if(!oldLists.contains(imChatGroup.serverid)){
                                // The counter is raised before the detail request is sent, so the
                                // request is counted before any reply can lower it.
                                position ++;
                                BaseDao.getImChatDao().insertChatGroup(imChatGroup);
                                getGroupNames(imChatGroup.serverid);
                            }
                        }
                    }
                    // 移除本地已不存在于服务端的群组
                    for(String string:oldLists){
                        if(!stringList.contains(string)){
                            BaseDao.getImChatDao().deleteChatGroup(string);
                        }
                    }
                    // If no new groups were found, position is 0 and history starts now. Otherwise
                    // the last detail reply starts it.
                    startHistoryMessageService();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            public void endInstruction(Chat chat) {
                // When the list instruction fails, history starts as long as no detail requests
                // are pending.
                startHistoryMessageService();
            }
        });
        ChatService.getInstance().sendSocketMessage(chat.getString());

    }

    public void getGroupNames(String serverid) {
        Command command = Command.getCommand("getgroupinfoV2_ret");
        final Chat chat = command.makeChat(null);
        chat.message = serverid;
        BaseObservable.addInstructionHandler(chat, new BaseObservable.InstructionHandler() {
            public void startInstruction(Chat chat) {
                // 更新应用数据
                position--;
                // The reply holds serverid, name, host agent id, logo url and count, in that
                // order, and needs all five fields. The description comes from msgContent.
                String[] arry = chat.message.split(",");
                ImChatGroup imChatGroup = new ImChatGroup();
                imChatGroup.serverid = arry[0];
                imChatGroup.name = arry[1];
                imChatGroup.grouphost_agentid = arry[2];
                imChatGroup.logourl = arry[3];
                imChatGroup.count = arry[4];
                imChatGroup.description = chat.msgContent;

                // 删除原有的数据
                BaseDao.getImChatDao().deleteChatGroup(imChatGroup.serverid);
                //数据持久化
                IconUtils.setImageCache(imChatGroup.logourl);
                OsCache.getOSCacheInstance().setChatGroupCache(imChatGroup.serverid, imChatGroup);
                BaseDao.getImChatDao().insertChatGroup(imChatGroup);

                startHistoryMessageService();
            }
            public void endInstruction(Chat chat) {
                // A failed detail request also lowers the counter, so the count can still reach
                // zero.
                position--;
                startHistoryMessageService();
            }
        });
        ChatService.getInstance().sendSocketMessage(chat.getString());

    }

    private volatile int position = 0;

    private void startHistoryMessageService(){
        LogManagerControl.ShowLog("同步群组数据步骤","");
        // History starts only when no detail requests are outstanding. Each reply calls this
        // method, and only the one that brings position to zero starts the sync.
        if(position == 0){ // 可以开始同步历史信息
            LogManagerControl.ShowLog("同步群组数据完成","");
            // 开始同步历史信息
            SyncChatHistoryMessage syncChatHistoryMessage = new SyncChatHistoryMessage();
            syncChatHistoryMessage.start();
        }
    }
}
