/*
 * Keeps the chatlist table, with one row per user_key as maintained here, in step with the chat
 * table of messages. Each method is synchronized on the shared instance, so a select, delete and
 * insert sequence on chatlist is not interleaved with another call. A chatlist row is replaced by
 * reading the old row, deleting it, then inserting a fresh one. After writes, the current time is
 * stored in OsCache under "updateTime". List queries are limited to the user returned by
 * ChatInit.getImusername.
 */
package app.telvivel.sqlite.dao;

import app.utils.Constant;
import app.utils.StringUtils;
import app.dalbeTor.OsCache;
import app.telvivel.bean.Chat;
import app.telvivel.bean.ChatList;
import app.telvivel.comment.ChatInit;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ChatDao extends BaseDao {

	/**
	 * 建立聊天列表
	 *
	 */
	public synchronized void insertToIM(ChatList chatLIst) {
		// The old row is read first so its last message text carries over when the new entry has
		// none.
		String sqlSelect = createSqlSelect("chatlist"," user_key = '"+escapeSql(chatLIst.user_key)+"'");
		List<ChatList> listChatList = select(sqlSelect,ChatList.class);
		if(listChatList!=null&&listChatList.size()>0&&listChatList.get(0)!=null){
			if(StringUtils.isNullOrEmpty(chatLIst.msgContent)) {
				chatLIst.msgContent = listChatList.get(0).msgContent;
			}
			String sqlDelete = createSqlDelete("chatlist"," user_key = '"+escapeSql(chatLIst.user_key)+"'");
			operate(sqlDelete);
		}
		try {
			String sqlInsert = createSqlInsert("chatlist",chatLIst);
			operate(sqlInsert);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return;
		}finally {
			/**
			 * 有更新
			 */
			long updateTime = new Date().getTime();
			OsCache.getOSCacheInstance().setbaseDataCache("updateTime",String.valueOf(updateTime));
		}
	}

	/**
	 *新增 增加消息
	 * @param chat
	 * 聊天
	 * 带内容
	 * 未读加一
	 */
	public synchronized void insertToIM(Chat chat,boolean isInsertChatTrustTable,boolean isInsertChatTable) {
		// The unread counter is taken from the existing row, or starts at "0" when there is none.
		// An incoming message (isComMsg "1") adds one: a stored "3" becomes "4", while an outgoing
		// message keeps "3". Integer.valueOf throws if the stored text is not a number.
		if(isInsertChatTrustTable) {
			String sqlSelect = createSqlSelect("chatlist", " user_key = '" + escapeSql(chat.user_key) + "'");
			List<ChatList> listChatList = select(sqlSelect, ChatList.class);
			if (listChatList != null && listChatList.size() > 0 && listChatList.get(0) != null) {
				/**
				 * 列表里面有
				 */
				chat.newcount = listChatList.get(0).newcount;
				String sqlDelete = createSqlDelete("chatlist", " user_key = '" + escapeSql(chat.user_key) + "'");
				operate(sqlDelete);
			} else {
				chat.newcount = "0";
			}
			if ("1".equals(chat.isComMsg)) {
				chat.newcount = Integer.valueOf(chat.newcount) + 1 + "";
			}
			try {
				// The list row is built from the message so it mirrors the latest chat.
				ChatList chatlist = new ChatList(chat);
				String sqlInsert = createSqlInsert("chatlist", chatlist);
				operate(sqlInsert);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} finally {
				/**
				 * 列表有更新
				 */
				long updateTime = new Date().getTime();
				OsCache.getOSCacheInstance().setbaseDataCache("updateTime", String.valueOf(updateTime));
			}
		}
		// The message row is inserted independently of the list row. With both flags false,
		// nothing is written and updateTime is left unchanged.
		if(isInsertChatTable) {
			try {
				String sqlInsert = createSqlInsert("chat",chat);
				operate(sqlInsert);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}finally {
				/**
				 * 有更新
				 */
				long updateTime = new Date().getTime();
				OsCache.getOSCacheInstance().setbaseDataCache("updateTime",String.valueOf(updateTime));
			}
		}
	}

	/**
	 * 改变所选的state
	 * @param Key
	 */
	public synchronized void updateState(String Key){
		// Resets the unread count to "0" for this user_key in both tables.
		HashMap<String,String> hashMap = new HashMap<>();
		hashMap.put("newcount","0");
		String sql = createSqlUpdate("chatlist"," user_key = '"+escapeSql(Key)+"'",hashMap);
		operate(sql);
		sql = createSqlUpdate("chat"," user_key = '"+escapeSql(Key)+"'",hashMap);
		operate(sql);
	}

	/**
	 * 改变值
	 * @param colum
	 * @param value
	 */
	public synchronized void updateChatListColum(String Key,String colum,String value){
		HashMap<String,String> hashMap = new HashMap<>();
		hashMap.put(colum,value);
		// Key is appended as a raw SQL condition, not as a quoted value. An empty Key updates
		// every chatlist row of the current user.
		String where = " imusername = '"+ escapeSql(ChatInit.getImusername())+"'";
		if(!StringUtils.isNullOrEmpty(Key)){
			where = where +"  and "+Key;
		}
		String sql = createSqlUpdate("chatlist",where,hashMap);
		operate(sql);
	}

	/**
	 * 获取聊天
	 * @param Key
	 * @return
	 */
	public synchronized List<Chat> getChatList(String Key,int index){
		// Paging works in two steps. The inner query takes one page, newest first: index 1 gives
		// offset 0 and index 2 gives offset PAGE_SIZE. The outer query then re-sorts that page by
		// ascending id, so it reads oldest to newest.
		String sql = "select * from  (select * from chat where  user_key='"+escapeSql(Key)+"' and id < "+Integer.MAX_VALUE+" order by id desc limit "+Constant.PAGE_SIZE+" offset "+(index-1)*Constant.PAGE_SIZE+") order by id asc";
		List<Chat> list = select(sql,Chat.class);
		return list;
	}

	/**
	 * 获取列表
	 * @return
	 */
	public synchronized List<ChatList> getAllList() {
		// The order clause rides on the where text, so the highest id comes first.
		String sql = createSqlSelect("chatlist"," imusername = '"+escapeSql(ChatInit.getImusername())+"' order by id desc ");
		List<ChatList> listChatList = select(sql, ChatList.class);
		return listChatList;
	}

}
