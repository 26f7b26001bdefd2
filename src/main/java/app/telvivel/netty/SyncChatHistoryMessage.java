/*
 * Brings local chat history up to date from the socket, then refreshes contact details and asks
 * the UI to redraw. getAllByTime sends a getallbytime request carrying the cached sync time, after
 * registering a reply callback under that command name. Both the reply and the 10-second timeout
 * launch GetUserInfosTask, so the contact refresh runs whether or not history arrives. The task
 * reads sessions off the event thread, posts one encrypted batch lookup, caches the returned
 * contacts and writes names back to sessions, and its done step broadcasts FreashAll.
 */
package app.telvivel.netty;

import app.App;
import app.HttpApi.HttpApi;
import app.bean.ChatLoginInfo;
import app.bean.ChatUser;
import app.bean.ChatUsers;
import app.utils.DESUtils;
import app.utils.LogManagerControl;
import app.utils.StringUtils;
import app.dalbeTor.IconUtils;
import app.dalbeTor.OsCache;
import app.telvivel.bean.Chat;
import app.telvivel.bean.ChatList;
import app.telvivel.bean.HistoryMessage;
import app.telvivel.bean.ImContact;
import app.telvivel.command.Command;
import app.telvivel.comment.ChatInit;
import app.telvivel.observer.BaseObservable;
import app.telvivel.observer.ObserverCommand;
import app.telvivel.sqlite.dao.BaseDao;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingWorker;

import org.json.JSONObject;

/**
 * 同步聊天历史消息
 *
 */
public class SyncChatHistoryMessage {

    public void start() {
        getAllByTime();
    }

    // 通过时间获取历史消息
    public void getAllByTime() {
        LogManagerControl.ShowLog("开始同步历史消息", "");
        // Without a usable sync time there is nothing to request, so only the contact refresh
        // runs, and it still ends with the UI refresh.
        if (StringUtils.isNullOrEmpty(String.valueOf(OsCache.getOSCacheInstance().getbaseDataCache("updateTime")))) {
            GetUserInfosTask getUserInfosTask = new GetUserInfosTask();
            getUserInfosTask.execute();
            return;
        }
        Command command = Command.getCommand("getallbytime");
        HashMap<String, String> map = new HashMap<>();
        map.put("synctime", String.valueOf(OsCache.getOSCacheInstance().getbaseDataCache("updateTime")));
        Chat chat = command.makeChat(map);
        // The callback is registered before the request is sent so a fast reply finds it; being
        // keyed by command name, a second sync inside the timeout window replaces the first
        // callback.
        BaseObservable.addTeShuInstructionHandler(chat.command, new BaseObservable.TeShuInstructionHandler() { // 历史消息返回回调
            @Override
            public void startInstruction(String message) {
                HistoryMessage historyMessage = new Gson().fromJson(message, HistoryMessage.class);
                // Either list may be null or empty; each is checked on its own, so a reply with
                // only group history still processes it.
                if (historyMessage != null && historyMessage.chatmsg_history != null && historyMessage.chatmsg_history.size() > 0) {
                    for (Chat chat : historyMessage.chatmsg_history) {
                        // Only single-chat history drops notices; the group loop below keeps every
                        // entry.
                        if ("notice".equals(chat.command)) {
                            continue; // 过滤掉通知消息
                        }
                        // dealHistoryChat runs first because Command.getCommand picks the handler
                        // from the chat; a chat with no matching command is neither dispatched nor
                        // stored.
                        chat.dealHistoryChat();
                        Command command = Command.getCommand(chat);
                        if (command != null) {
                            command.dealChatForSocket(chat);
                            if (!StringUtils.isNullOrEmpty(chat.user_key)) {  // 保存聊天记录到本地
                                BaseDao.getChatDao().insertToIM(chat, true, true);
                            }
                        }
                    }
                }
                if (historyMessage != null && historyMessage.groupchatmsg_history != null && historyMessage.groupchatmsg_history.size() > 0) {
                    for (Chat chat : historyMessage.groupchatmsg_history) {
                        chat.dealHistoryChat();
                        Command command = Command.getCommand(chat);
                        if (command != null) {
                            command.dealChatForSocket(chat);
                            if (!StringUtils.isNullOrEmpty(chat.user_key)) {  // 保存聊天记录到本地
                                BaseDao.getChatDao().insertToIM(chat, true, true);
                            }
                        }
                    }
                }
                // Starts only after every history chat has been dispatched and saved.
                GetUserInfosTask getUserInfosTask = new GetUserInfosTask();
                getUserInfosTask.execute();
            }

            @Override
            public void endInstruction(String message) {
                // The timer passes an empty string here; the refresh still runs, so the UI is
                // updated even when no reply comes.
                GetUserInfosTask getUserInfosTask = new GetUserInfosTask();
                getUserInfosTask.execute();
            }
        });
        ChatService.getInstance().sendSocketMessage(chat.getString());
    }

    /**
     * doInBackground always returns null; done calls get only to surface errors.
     */
    static class GetUserInfosTask extends SwingWorker<ChatLoginInfo, Void> {

        @Override
        protected ChatLoginInfo doInBackground() throws Exception {
            LogManagerControl.ShowLog("开始同步历史消息--调用经纪人批量详情接口", "");
            List<ChatList> allListOld = BaseDao.getChatDao().getAllList();
            List<ChatList> allList = new ArrayList<>();
            String usernames = "";
            for (ChatList chatList : allListOld) { // 筛选没有showname且没有houseid的会话
                if (StringUtils.isNullOrEmpty(chatList.showname) && StringUtils.isNullOrEmpty(chatList.houseid)) {
                    allList.add(chatList);
                }
            }
            // Joins the names with commas after StringUtils.deleteMH, e.g. sessions a, b, c give
            // "a,b,c"; with no matching sessions the string stays empty and the request is still
            // sent.
            for (int i = 0; i < allList.size(); i++) {
                if (i == 0) {
                    usernames = StringUtils.deleteMH(allList.get(i).tousername);
                } else {
                    usernames += "," + StringUtils.deleteMH(allList.get(i).tousername);
                }
            }

            HashMap<String, String> map = new HashMap<>();
            // The whole map is serialised to JSON and encrypted below, so these keys travel inside
            // one encrypted field.
            map.put("SoufunNames", usernames);
            map.put("username", "demo_user");
            map.put("pwd", "YOUR_PASSWORD");
            map.put("token", App.getInstance().token);
            map.put("resourceId", App.getInstance().getUserInfo().getData().getId() + "");

            Gson gson = new Gson();
            String loginInfo = gson.toJson(map);
            Map<String, String> mapParam = new HashMap<String, String>();
            try {
                String loginInfoEncrypt = DESUtils.encrypt(loginInfo, "YOUR_DES_KEY");
                mapParam.put("OAInterEncryptPara", loginInfoEncrypt);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String result = HttpApi.postRequestByGBK("https://im-api.example/platform/app/im/UserDetailsAct.do?method=getLotUserDetail", mapParam);
            // org.json throws if the body is not JSON or lacks OAInterEncrypt, which ends
            // doInBackground; done then sees the error through get.
            JSONObject jsonObject = new JSONObject(result);
            String oaInterEncrypt = jsonObject.getString("OAInterEncrypt");
            String result_login = DESUtils.decrypt(oaInterEncrypt, "YOUR_DES_KEY");
            ChatUsers chatUsers = new Gson().fromJson(result_login, ChatUsers.class);
            for (int i = 0; i < chatUsers.getData().size(); i++) {
                ImContact imContact = new ImContact();
                ChatUser user = chatUsers.getData().get(i);
                imContact.userid = user.SoufunId;
                imContact.username = user.SoufunName;
                imContact.logourl = user.LogoUrl;
                imContact.city = user.CityName;
                imContact.truename = user.TrueName;  // 自己想要用的字段赋值
                imContact.nickname = user.TrueName;
                imContact.imusername = ChatInit.getQianZhui() + user.SoufunName;
                IconUtils.setImageCache(imContact.logourl);
                OsCache.getOSCacheInstance().setChatContactCache(imContact.imusername, imContact);
                // Users are paired with sessions by position: with 5 sessions and 3 users only the
                // first 3 sessions get a showname, and with more users than sessions the extra
                // users are only cached.
                if (allList.size() > i) {
                    // 转义单引号，防止拼接SQL出错
                    String userKey = String.valueOf(allList.get(i).user_key).replace("'", "''");
                    String where = " user_key = '" + userKey + "'";
                    BaseDao.getChatDao().updateChatListColum(where, "showname", imContact.truename);
                }
            }
            return null;
        }

        @Override
        protected void done() {
            super.done();
            // get rethrows a doInBackground failure wrapped in ExecutionException; it is only
            // printed, and the UI refresh still runs.
            try {
                get();
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogManagerControl.ShowLog("同步历史消息结束--开始通过观察者刷新页面", "");
            BaseObservable.getUIObservable().setData(ObserverCommand.FreashAll);
        }
    }
}
