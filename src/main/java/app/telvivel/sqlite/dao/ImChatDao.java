/*
 * Stores contacts, contact groups and chat groups for the logged-in IM user. Every delete and
 * select here is scoped by the name from ChatInit.getImusername. Inserts build their columns from
 * the bean's public fields through createSqlInsert. Contact insertion deletes any earlier row for
 * the same imusername first, so it behaves as a replace.
 */
package app.telvivel.sqlite.dao;

import app.utils.StringUtils;
import app.telvivel.bean.ImChatGroup;
import app.telvivel.bean.ImContact;
import app.telvivel.bean.ImContactGroup;
import app.telvivel.comment.ChatInit;

import java.util.HashMap;
import java.util.List;

public class ImChatDao extends BaseDao {


	/**
	 * 新增联系人
	 * @param imContact
	 */
	public void insertContact(ImContact imContact){
		// The owner is filled in before inserting. The delete step always matches the current
		// user, whatever myusername the bean carries.
		if(StringUtils.isNullOrEmpty(imContact.myusername)) {
			imContact.myusername = ChatInit.getImusername();
		}
		daleteContact(imContact.imusername);
		try {
			String sql = createSqlInsert("im_contact",imContact);
			operate(sql);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 *
	 * @param imUserName
	 * 删除某用户的某联系人
	 */
	public void daleteContact(String imUserName){
		// Both the contact name and the owner must match, so other users' copies of the same
		// contact stay.
		String sql = createSqlDelete("im_contact"," imusername = '"+escapeSql(imUserName)+"' and myusername = '"+escapeSql(ChatInit.getImusername())+"'");
		operate(sql);
	}

	public List<ImContact> selectContact(String imUserName,String contact_group_id){
		StringBuffer sb = new StringBuffer();
		// Each filter is added only when non-empty. With both empty, every contact of the current
		// user is returned.
		if(!StringUtils.isNullOrEmpty(imUserName)) {
			sb.append(" and imusername = '" + escapeSql(imUserName) + "' ");
		}
		if(!StringUtils.isNullOrEmpty(contact_group_id)) {
			sb.append(" and contact_group_id = '" + escapeSql(contact_group_id) + "'");
		}
		String sql = createSqlSelect("im_contact", " myusername = '" + escapeSql(ChatInit.getImusername()) + "' " + sb.toString());
		List<ImContact> listImContact = select(sql,ImContact.class);
		return listImContact;
	}

	public List<ImContact> searchImcontact(String search){
		String escaped = escapeSql(search);
		// The text is matched as a substring across four name columns, limited to the group
		// '我的好友'. For example, "li" matches "Alice". Only quotes are escaped, so % and _ in the
		// search act as wildcards.
		String sql = createSqlSelect("im_contact"," myusername='"+escapeSql(ChatInit.getImusername())+"' and (username like '%"+escaped+"%' or remarksname like '%"+escaped+"%' or nickname like '%"+escaped+"%'  or truename like '%"+escaped+"%')  and contact_group_id='我的好友'");
		List<ImContact> listImContact = select(sql,ImContact.class);
		return listImContact;
	}


	/**
	 * Inserts as given: no earlier row is removed and no owner is filled in.
	 */
	public void insertContactGroup(ImContactGroup imContactGroup){
		try {
			String sql = createSqlInsert("im_contact_group",imContactGroup);
			operate(sql);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}


	/**
	 * 新增聊天群
	 * @param imChatGroup
	 */
	public void insertChatGroup(ImChatGroup imChatGroup){
		if(StringUtils.isNullOrEmpty(imChatGroup.myusername)) {
			imChatGroup.myusername = ChatInit.getImusername();
		}
		try {
			String sql = createSqlInsert("im_chat_group",imChatGroup);
			operate(sql);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 *
	 * @param serverId
	 * 真正删除群
	 */
	public void deleteChatGroup(String serverId){
		// Deletes only the current user's copy of the group with this serverid.
		String sql = createSqlDelete("im_chat_group"," serverid = '"+escapeSql(serverId)+"' and myusername = '"+escapeSql(ChatInit.getImusername())+"'");
		operate(sql);
	}


	/**
	 *
	 * @param serverid 群id
	 * @param name 群名
	 * @return
	 * 根据 serverid 或群名搜索群列表
	 */
	public List<ImChatGroup> getListChatGroup(String serverid,String name){
		StringBuffer stringBuffer = new StringBuffer();
		// The same optional-filter pattern as selectContact applies. The name filter is a
		// substring match, and with both filters empty all of the user's groups are returned.
		if(!StringUtils.isNullOrEmpty(serverid)){
			stringBuffer.append(" and serverid = '"+escapeSql(serverid)+"'");
		}
		if(!StringUtils.isNullOrEmpty(name)){
			stringBuffer.append(" and name like '%"+escapeSql(name)+"%'");
		}
		String sql = createSqlSelect("im_chat_group"," myusername = '"+escapeSql(ChatInit.getImusername())+"'"+stringBuffer.toString());
		List<ImChatGroup> listImGroup = select(sql,ImChatGroup.class);
		return listImGroup;
	}

	/**
	 * Table, where clause and keys are passed straight through, and only the map values are
	 * escaped.
	 */
	public void updateTableColum(String table,String where, HashMap<String,String> hashMap){
		String sql = createSqlUpdate(table,where,hashMap);
		operate(sql);
	}

}
