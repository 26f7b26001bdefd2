/*
 * Builds SQL text for insert, select, update and delete by joining strings, then hands it to the
 * DataConnect singleton to run. ChatDao and ImChatDao build their statements from these helpers.
 * Only values placed inside quotes go through escapeSql. Table names, column names and where
 * clauses are pasted in as written, so any quoting inside a where clause is the caller's job.
 */
package app.telvivel.sqlite.dao;

import app.utils.StringUtils;
import app.telvivel.sqlite.DataConnect;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseDao {

	/**
	 * Both instances are created when BaseDao is first initialized, and the getters below hand out
	 * these same objects.
	 */
	public static  ChatDao chatDao = new ChatDao();
	public static ImChatDao imChatDao = new ImChatDao();

	public static ChatDao getChatDao() {
		return chatDao;
	}

	public static ImChatDao getImChatDao() {
		return imChatDao;
	}

	/**
	 * 转义单引号，避免拼接sql时出错或被注入
	 */
	protected static String escapeSql(String value) {
		// Doubling each single quote keeps it literal inside a quoted SQL string, so it's becomes
		// 'it''s'.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 创建sql语句
	 * @param table 表名
	 * @param object 取其公有字段作为列
	 * @return
	 * @throws IllegalAccessException
	 */
	protected String createSqlInsert(String table,Object object) throws IllegalAccessException {
		// getFields returns only public fields, inherited ones included. Column names and values
		// come from the same loop, so they stay paired in the same order.
		Field[] fields = object.getClass().getFields();
		StringBuffer sqlAll = new StringBuffer();
		sqlAll.append("INSERT INTO "+table);
		StringBuffer sqlName = new StringBuffer();
		StringBuffer sqlValue = new StringBuffer();
		for (int i = 0; i < fields.length; i++) {
			if(i==0) {
				sqlName.append(fields[i].getName());
				// Every value is written as a quoted string, numbers included. Text that
				// StringUtils reports as null or empty becomes ''. For example, fields a="x" and
				// b="it's" give INSERT INTO t ( a,b )  values ( 'x','it''s' ).
				boolean bol = StringUtils.isNullOrEmpty(String.valueOf(fields[i].get(object)));
				String obj = !bol ? String.valueOf(fields[i].get(object)) : "";
				sqlValue.append("'" + escapeSql(obj) + "'");
			}else {
				sqlName.append( "," + fields[i].getName());
				boolean bol = StringUtils.isNullOrEmpty(String.valueOf(fields[i].get(object)));
				String obj = !bol ? String.valueOf(fields[i].get(object)) : "";
				sqlValue.append( ",'" + escapeSql(obj) + "'");
			}
		}
		// An object with no public fields yields empty column and value lists.
		sqlAll.append(" ( " + sqlName.toString() + " )  values ( " + sqlValue.toString() + " ) ");
		return sqlAll.toString();
	}

	protected String createSqlSelect(String table,String where){
		StringBuffer sqlAll = new StringBuffer();
		sqlAll.append("select * from "+table+" where "+where);
		return sqlAll.toString();
	}

	protected String createSqlUpdate(String table,String where,HashMap<String,String> map){
		StringBuffer sqlAll = new StringBuffer();
		StringBuffer update = new StringBuffer();
		int i =0;
		// HashMap iteration order decides the order of the set clause. Keys go in unquoted and
		// only values are escaped, and an empty map leaves nothing after set.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if(i==0){
				update.append(entry.getKey()+"='"+escapeSql(entry.getValue())+"'");
			}else {
				update.append(","+entry.getKey()+"='"+escapeSql(entry.getValue())+"'");
			}
			i++;
		}
		sqlAll.append(" update "+table+" set "+update.toString()+" where "+where);
		return sqlAll.toString();
	}

	protected String createSqlDelete(String table,String where){
		StringBuffer sqlAll = new StringBuffer();
		sqlAll.append("delete from "+table+" where "+where);
		return sqlAll.toString();
	}
	protected <T> List<T>  select(String sql,Class<T>ts){
		return DataConnect.dataConnectInstance().select(sql,ts);
	}

	protected int operate(String sql){
		return DataConnect.dataConnectInstance().operate(sql);
	}


}
