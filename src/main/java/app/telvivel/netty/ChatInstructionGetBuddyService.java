/*
 * Synchronizes the contact list. It sends a getbuddyV3 instruction and, on reply, parses the
 * server's contacts and compares them with the local database to get names to add and names to
 * delete. A SwingWorker then fetches details for the new names over HTTP, writes contacts to the
 * database and cache, and removes deleted ones. The pairs field is filled by the reply handler and
 * read later by the worker. Group synchronization starts after the worker finishes or after the
 * instruction fails, so it follows in both cases.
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
import app.telvivel.bean.ImContact;
import app.telvivel.command.Command;
import app.telvivel.comment.ChatInit;
import app.telvivel.observer.BaseObservable;
import app.telvivel.sqlite.dao.BaseDao;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingWorker;

import org.json.JSONObject;

/**
 * 获取联系人列表,同时，对本地数据库进行同步
 *
 */
public class ChatInstructionGetBuddyService {

    public void start() {
        LogManagerControl.ShowLog("开始同步联系人数据","");
        getUsernameContacts();
    }

    public void getUsernameContacts() {
        Command command = Command.getCommand("getbuddyV3");
        final Chat chat = command.makeChat(null);
        // The handler is registered before the message is sent below, so the reply can be matched
        // to it.
        BaseObservable.addInstructionHandler(chat, new BaseObservable.InstructionHandler() {
            public void startInstruction(Chat chat) {
                final List<String> stringList = new ArrayList<String>();
                // Replaced on every reply. GetBuddyTask reads this map after the handler returns.
                pairs = new HashMap<String,ImContact>();
                // Records are separated by tabs and fields by commas. "oa:7,2,Bob,1" gives group
                // 2, remark Bob, online 1. "oa:8,3,-1" has no remark and its online value becomes
                // "0". Each record needs at least three fields.
                String[] arry = chat.message.split("\\t");
                for (int i = 0; i < arry.length; i++) {
                    String[] imContact = arry[i].split(",");
                    if (!StringUtils.isNullOrEmpty(imContact[0])) {
                        ImContact contact = new ImContact();
                        contact.imusername = imContact[0];
                        contact.contact_group_id = imContact[1];
                        if (imContact.length >= 4) {
                            if ("-1".equals(imContact[3])) {
                                contact.online = "0";
                            } else {
                                contact.online = imContact[3];
                            }
                            contact.remarksname = imContact[2];
                        } else {
                            if ("-1".equals(imContact[2])) {
                                contact.online = "0";
                            } else {
                                contact.online = imContact[2];
                            }
                        }
                        stringList.add(contact.imusername);
                        // If a username appears twice, the later record replaces the earlier one
                        // in pairs, but both copies stay in stringList.
                        pairs.put(contact.imusername,contact);
                    }
                }

                final HashMap<String,ImContact> pairs1 = new HashMap<String,ImContact>();
                List<ImContact> list = BaseDao.getImChatDao().selectContact("","");
                for(ImContact imContact:list){
                    // Local contacts are keyed by imusername so they can be matched against the
                    // server's names.
                    pairs1.put(imContact.imusername,imContact);
                }
                // 返回需要添加的和删除的contact
                HashMap<String,ArrayList<String>> hashMap = guolvContact(stringList, pairs1);
                GetBuddyTask getBuddyTask = new GetBuddyTask(hashMap);
                getBuddyTask.execute();
            }
            public void endInstruction(Chat chat) {
                // On failure, the database is left unchanged and synchronization moves straight to
                // groups.
                LogManagerControl.ShowLog("开始同步联系人数据失败","");
                startGetGroupService();
            }
        });
        ChatService.getInstance().sendSocketMessage(chat.getString());
    }

    private HashMap<String,ImContact> pairs;

    /**
     * Returns "add" (server names with no local entry) and "delete" (local names absent from the
     * server). It mutates the map passed in: each matched name is removed from it, and whatever
     * remains becomes the delete list.
     */
    private static HashMap<String,ArrayList<String>> guolvContact(List<String> stringList, HashMap<String,ImContact> pairs) {

        ArrayList<String> stringList2 = new  ArrayList<String>();
        for(int i = 0;i<stringList.size();i++){
            stringList2.add(stringList.get(i));
        }

        int k = 0;
        for(int i = 0; i<stringList.size(); i++){
            String values = stringList.get(i);
            if(pairs.get(values) != null) { // 已经有现存的好友了
                // Each removal shifts later items one place left, so i - k still points at the
                // current name. For server [a,b,c] with local {b,x}: at i=1 b matches, index 1 is
                // removed and k becomes 1, giving add [a,c] and delete [x]. A duplicate name
                // matches only its first copy, because that match removes it from the map.
                stringList2.remove(i - k);
                k++;
                pairs.remove(stringList.get(i));
            }
        }
        // 需要删除的
        ArrayList<String> moveContact = new ArrayList<String>();
        for(Map.Entry<String,ImContact> entry : pairs.entrySet()){
            moveContact.add(entry.getKey() + "");
        }

        HashMap<String,ArrayList<String>> hashMap = new HashMap<String,ArrayList<String>>();
        hashMap.put("add",stringList2);
        hashMap.put("delete",moveContact);
        return hashMap;
    }

    class GetBuddyTask extends SwingWorker<ChatLoginInfo, Void> {
        HashMap<String,ArrayList<String>> hashMap;

        public GetBuddyTask(HashMap<String,ArrayList<String>> hashMap) {
            this.hashMap = hashMap;
        }

        @Override
        protected ChatLoginInfo doInBackground() throws Exception {
            // Joins the new names after StringUtils.deleteMH with commas, for example "A,B" for
            // two names.
            String oalls = "";
            for(int i = 0;i<hashMap.get("add").size();i++){
                if(i==0){
                    oalls = StringUtils.deleteMH(hashMap.get("add").get(i));
                }else{
                    oalls = oalls + "," + StringUtils.deleteMH(hashMap.get("add").get(i));
                }
            }

            try{
                // The HTTP call and the deletions further below both run only inside this branch.
                // When there are no new contacts, nothing is removed locally.
                if(hashMap.get("add").size() > 0){
                    HashMap<String, String> pairsPram = new HashMap<String, String>();
                    pairsPram.put("SoufunNames", oalls);
                    pairsPram.put("username", "YOUR_API_USERNAME");
                    pairsPram.put("pwd", "YOUR_API_PASSWORD");
                    pairsPram.put("token", App.getInstance().token);
                    pairsPram.put("resourceId", App.getInstance().getUserInfo().getData().getId()+"");

                    Gson gson = new Gson();
                    String mapJson = gson.toJson(pairsPram);//转成json数据
                    Map<String,String> param = new HashMap<String,String>();

                    try {
                        // The parameter map is sent as JSON, DES-encrypted into
                        // OAInterEncryptPara. If encryption throws, the request is still sent
                        // without that parameter. The reply's OAInterEncrypt field is decrypted
                        // and parsed as ChatUsers.
                        String mess_des = DESUtils.encrypt(mapJson, "YOUR_DES_KEY");// 加密;
                        param.put("OAInterEncryptPara", mess_des);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String result = HttpApi.postRequestByGBK("https://oajk.example/platform/app/im/UserDetailsAct.do?method=getLotUserDetail", param);
                    JSONObject jsonObject = new JSONObject(result);
                    String messLogin = jsonObject.getString("OAInterEncrypt");
                    final String string = DESUtils.decrypt(messLogin, "YOUR_DES_KEY");

                    final ChatUsers contactBeans =  new Gson().fromJson(string,ChatUsers.class);
                    final ArrayList<ImContact> imContacts = new ArrayList<ImContact>();

                    if(!(contactBeans == null || contactBeans.getData() == null || contactBeans.getData().size() <= 0)){
                        for(int i = 0;i<contactBeans.getData().size();i++){
                            ImContact contact = new ImContact();
                            final ChatUser contactBeans2 = contactBeans.getData().get(i);
                            contact.userid = contactBeans2.SoufunId;
                            contact.username = contactBeans2.SoufunName;
                            contact.logourl = contactBeans2.LogoUrl;
                            contact.city = contactBeans2.CityName;
                            contact.truename = contactBeans2.TrueName;
                            contact.nickname = contactBeans2.TrueName;
                            // The name is rebuilt as "oa:" plus SoufunName. The matching below
                            // only works if this equals the buddy-list name.
                            contact.imusername = ChatInit.getQianZhui() + contactBeans2.SoufunName;
                            imContacts.add(contact);
                        }
                    }

                    // 没有获取到详情的联系人也写入本地
                    if(!(imContacts.size()>hashMap.get("add").size())){
                        final ArrayList<String> stringList = hashMap.get("add");
                        for(int i = 0; i<stringList.size(); i++){
                            // j reaches imContacts.size() only when no detail matched, also when
                            // no details came back at all.
                            for(int j = 0; j<=imContacts.size(); j++){
                                if(j < imContacts.size() && stringList.get(i).equals(imContacts.get(j).imusername)) {
                                    break;
                                }else{
                                    if(j == imContacts.size()){
                                        // No detail matched this name, so the contact is built
                                        // from the buddy-list record alone and has no logourl.
                                        // pairs.get cannot return null here, because every name in
                                        // "add" came from pairs. For add [a,b] with details [a],
                                        // only b reaches this branch.
                                        ImContact contact = new ImContact();
                                        contact.imusername = stringList.get(i);
                                        contact.remarksname = pairs.get(contact.imusername).remarksname;
                                        contact.online = pairs.get(contact.imusername).online;
                                        contact.contact_group_id = pairs.get(contact.imusername).contact_group_id;
                                        contact.myusername = ChatInit.getImusername();
                                        BaseDao.getImChatDao().insertContact(contact);
                                        //数据持久化
                                        IconUtils.setImageCache(contact.logourl);
                                        OsCache.getOSCacheInstance().setChatContactCache(contact.imusername, contact);
                                    }else{
                                        continue;
                                    }
                                }
                            }
                        }
                    }

                    // 数据就行数据更新
                    for(int i = 0; i<imContacts.size();i++){
                        final String values = imContacts.get(i).imusername;
                        // Each detailed contact takes the remark, online state and group from the
                        // buddy-list record with the same name. Details whose name is not in pairs
                        // are not stored. An exception for one key is swallowed and the loop moves
                        // on to the next key.
                        if(pairs != null && pairs.size() > 0){
                            Iterator<String> entries = pairs.keySet().iterator();
                            while (entries.hasNext()) {
                                String key = entries.next();
                                try{
                                    if(key.equals(values)){
                                        ImContact contact = imContacts.get(i);
                                        contact.remarksname = pairs.get(key).remarksname;
                                        contact.imusername = pairs.get(key).imusername;
                                        contact.online = pairs.get(key).online;
                                        contact.contact_group_id = pairs.get(key).contact_group_id;
                                        contact.myusername = ChatInit.getImusername();
                                        BaseDao.getImChatDao().insertContact(contact);
                                        //数据持久化
                                        IconUtils.setImageCache(contact.logourl);
                                        OsCache.getOSCacheInstance().setChatContactCache(contact.imusername, contact);
                                    }
                                }catch (Exception e){
                                }
                            }


                        }
                    }
                    // 需要对删除的联系人进行移除处理
                    try{
                        if(hashMap.get("delete").size() > 0){
                            for(int i = 0; i < hashMap.get("delete").size(); i++){
                                // Removes each local contact that the server no longer lists, by
                                // imusername.
                                BaseDao.getImChatDao().daleteContact(hashMap.get("delete").get(i));
                            }
                        }
                    }catch (Exception e){

                    }

                }

            }catch (Exception e){
                // Any failure in the request, decryption or parsing ends the work here. done()
                // still runs afterwards.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void done() {
            // done() runs on the event dispatch thread after doInBackground returns or throws. The
            // null result is ignored, and group synchronization starts.
            super.done();
            LogManagerControl.ShowLog("开始同步联系人数据完成","");
            startGetGroupService();
        }
    }

    private void startGetGroupService(){
        ChatInstructionGetGroupService chatInstructionGetGroupService = new ChatInstructionGetGroupService();
        chatInstructionGetGroupService.start();
    }
}
