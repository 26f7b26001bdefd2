/*
 * Opens one SQLite database for the chat client when the class loads and hands that single
 * instance to callers. Construction loads the org.sqlite.JDBC driver, connects, creates the five
 * tables if they are missing, and then adds columns that older databases may lack. Callers pass
 * finished SQL strings: select maps each result row onto a new object by matching public field
 * names to column names, and operate runs a write and commits it. Every method shares the one
 * Connection, and select and operate are synchronized on the instance.
 */
package app.telvivel.sqlite;

import app.utils.LogManagerControl;
import app.utils.StringUtils;
import app.utils.Utils;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class DataConnect {

    /**
     * Created eagerly during class initialisation, so the first call to dataConnectInstance opens
     * the database and runs the table setup.
     */
    private static final DataConnect dataConnect = new DataConnect();

    /**
     * 聊天表
     */
    public static final String CHATTABLE = "chat";

    /**
     * 聊天会话表
     */
    public static final String CHATLISTTABLE = "chatlist";

    /**
     * 聊天群表
     */
    public static final String IMCHATGROUP = "im_chat_group";

    /**
     * im联系人表
     */
    public static final String IMCONTACT = "im_contact";

    /**
     * im联系分组表
     */
    public static final String IMCONTACTGROUP = "im_contact_group";

    /**
     * The single connection used by every query and update here. It stays null if the driver or
     * the connection fails in the constructor.
     */
    private Connection connection;

    private DataConnect() {
        if (null == connection) {
            try {

                String classPath = Program.Directory;

                Class.forName("org.sqlite.JDBC");

                // A relative path, so the DB folder is created under the process working
                // directory.
                File fileDB = new File("DB");
                if (!fileDB.exists()) {
                    fileDB.mkdirs();
                }
                classPath = fileDB.getAbsolutePath() + "\\";
                System.out.println("数据库路径====" + classPath + "====="
                        + fileDB.getAbsolutePath());

                // On Windows the file is DB\chat.db under the working directory. Elsewhere chat.db
                // is opened directly in the working directory, and the DB folder is created but
                // not used.
                if (Utils.isOSWindows()) {
                    connection = DriverManager.getConnection("jdbc:sqlite:"
                            + classPath + "chat.db");
                } else {
                    connection = DriverManager.getConnection("jdbc:sqlite:"
                            + "chat.db");
                }

                // Tables must exist before updateTable checks their columns; the column check
                // reads the table's definition from sqlite_master.
                createTable();
                updateTable();
            } catch (Exception e) {
                // Any failure is only printed, so the instance still exists and later calls fail
                // when they use the connection.
                e.printStackTrace();
            }
        }
    }

    public static DataConnect dataConnectInstance() {
        return dataConnect;
    }

    /**
     * 创建表
     */
    public void createTable() {
        // Every statement uses CREATE TABLE IF NOT EXISTS, so repeated starts keep existing tables
        // and rows, and existing tables are not altered here. Columns added later therefore go
        // through updateTable.
        Statement stmt = null;
        try {
            stmt = connection.createStatement();
            // messagekey is UNIQUE, so inserting a second row with the same key fails. Through
            // operate that failure is rolled back and 0 is returned.
            String sqlCreateChatTable = "create table IF NOT EXISTS "
                    + CHATTABLE
                    + " (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"
                    + ",command varchar(20)"
                    + ",messageid varchar(20)"
                    + ",form varchar(20)"
                    + ",sendto varchar(20)"
                    + ",message TEXT"
                    + ",messagetime varchar(30)"
                    + ",type varchar(30)"
                    + ",houseid varchar(30)"
                    + ",housetitle varchar(50)"
                    + ",clienttype varchar(30)"
                    + ",sendtime varchar(30)"
                    + ",state varchar(10) default '1'"  //用来标记发送状态
                    + ",isComMsg varchar(10) default '0'"
                    + ",newcount varchar(10) default '0'" //默认是0
                    + ",username varchar(20)"
                    + ",tousername varchar(20)"
                    + ",user_key varchar(200)"
                    + ",agentId varchar(20)" // 当前用户的id
                    + ",msgContent TEXT"
                    + ",falg varchar(4)" //标记
                    + ",messagekey varchar(50) UNIQUE "
                    + ",dataName varchar(200)"
                    + ",dataInfo varchar(200)"
                    + ", agentname varchar(50)"
                    + ", toTruename VARCHAR (100)" // 发送给谁
                    + ",agentcity varchar(50)"
                    + ",nickname varchar(100)"
                    + ", isdraft varchar(10) default '0'" //标记当前的是草稿吗
                    + ",icon varchar(100)"
					+ ",synctime VARCHAR(50)"
                    + ")";
            stmt.executeUpdate(sqlCreateChatTable);
            //聊天列表
            String sqlCreateChatTrustTable = "create table IF NOT EXISTS "
                    + CHATLISTTABLE
                    + "  (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                    + "messagetime varchar(30),"
                    + "houseid varchar(30),"
                    + "newcount varchar(10) default '0'," //新消息
                    + "user_key varchar(50),"
                    + "msgContent TEXT,"
                    + "imusername varchar(50), " //展示的用户昵称
                    + "icon varchar(100),"
                    + "tousername VARCHAR (50),"
                    + "showname VARCHAR(50)" // 展示的昵称
                    + ")";
            // Conversation list table, one row per chat session, with its own unread count and
            // last message text.
            stmt.executeUpdate(sqlCreateChatTrustTable);
            //聊天群  im_chat_group
            String sqlCreateImChatGroupTable = "create table IF NOT EXISTS "
                    + IMCHATGROUP
                    + "  (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"
                    + ",name varchar(30)"
                    + ", logourl varchar(20)"
                    + ",myusername varchar(30)"
                    + ",description varchar(100)"
                    + ",count varchar(10)"
                    + ",serverid varchar(30)"
                    + ",grouphost_agentid varchar(30)"
                    + ",num_member varchar(30)"
                    + ",notifyState varchar(30)"
                    + ")";
            stmt.executeUpdate(sqlCreateImChatGroupTable);
            //im联系人  im_contact
            String sqlCreateImContactTable = "create table IF NOT EXISTS "
                    + IMCONTACT
                    + "  (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"
                    + ",myusername varchar(30)"
                    + ",nickname varchar(30)"
                    + ",online varchar(100)" // 在线状态
                    + ",contact_group_id varchar(50)"
                    + ",imusername varchar(100)" // im昵称
                    + ",username varchar(30)"
                    + ",usertype varchar(100)"
                    + ",userid varchar(100)"
                    + ",logourl varchar(100)"
                    + ",city varchar(100)"
                    + ",truename varchar(100)" // 真实姓名
                    + ",firstletter varchar(10)" // 首字母
                    + ",remarksname varchar(50)" // 备注
                    + ")";
            stmt.executeUpdate(sqlCreateImContactTable);
            //im联系分组 im_contact_group
            String sqlImContactGroupTable = "create table IF NOT EXISTS "
                    + IMCONTACTGROUP
                    + "  (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"
                    + ",name varchar(30)"
                    + ")";

            // All five statements share one Statement; if an earlier one throws, the later tables
            // are not created on that run.
            stmt.executeUpdate(sqlImContactGroupTable);


        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            try {
                stmt.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On a fresh database chat already has housetitle from createTable, so the column check finds
     * it and nothing is altered.
     */
    public void updateTable() {
        // 添加 housetitle 一列
        updateTableByColum(CHATTABLE, "housetitle");
    }

    /**
     * 给表增加一列（列不存在时）
     */
    public void updateTableByColum(String table, String colum) {
        // Adds the column only when isColumnExist reports it missing, so calling this on every
        // start is harmless.
        if (!isColumnExist(table, colum)) {
            updateColum(table, colum);
        }
    }

    /**
     * 给表增加一列
     */
    private void updateColum(String tableName, String colum) {
        // New columns are always added as varchar(50) with no default, so existing rows hold NULL
        // in them.
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("alter table " + tableName + " add " + colum
                + " varchar(50)");
        Statement statement = null;
        try {
            // Turns off auto-commit so the ALTER runs inside a transaction that is either
            // committed or rolled back below.
            connection.setAutoCommit(false);
            statement = connection.createStatement();
            statement.executeUpdate(sBuffer.toString());
            connection.commit();
        } catch (SQLException e) {
            e.printStackTrace();
            try {
                connection.rollback();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        } finally {
            try {
                statement.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 判断列是否存在
     */
    public boolean isColumnExist(String tableName, String columnName) {
        // Returns true only when sqlite_master has a table row with this name whose stored CREATE
        // text contains the column name.
        boolean result = false;
        int flag = 0;
        Statement statement = null;
        ResultSet resultSet = null;
        // A null table name returns false without touching the database; a null column name throws
        // inside the try and also ends as false.
        if (tableName == null) {
            return false;
        }
        try {
            statement = connection.createStatement();
            // The LIKE test is a substring match on the whole CREATE statement. For example,
            // housetitle in chat matches, giving c = 1 and a result of true.
            String sql = "select count(1) as c from sqlite_master where type ='table' and name ='"
                    + tableName.trim()
                    + "' and sql like '%"
                    + columnName.trim() + "%'";
            resultSet = statement.executeQuery(sql);
            while (resultSet != null && resultSet.next()) {
                String count = resultSet.getString("c");
                flag = Integer.valueOf(count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != statement) {
                try {
                    statement.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (null != resultSet) {
                try {
                    resultSet.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        if (flag > 0) {
            result = true;
        }

        return result;
    }

    /**
     * 查询数据库
     */
    public synchronized <T> ArrayList<T> select(String sql, Class<T> clazz) {
        // Each row becomes a new T made through its no-argument constructor, and every public
        // field is filled from the column with the same name. String fields take the raw text. For
        // Character and Integer fields, null or empty text gives null; otherwise the first
        // character is stored, or the text is parsed, so "12" becomes 12. Fields of other types
        // keep their defaults. If any field has no matching column, the exception is printed and
        // the rows collected so far are returned.
        LogManagerControl.ShowLog("sql-查询语句", sql);
        ArrayList<T> list = new ArrayList<T>();
        T t = null;
        Statement statement = null;
        ResultSet resultSet = null;
        try {
            statement = connection.createStatement();
            resultSet = statement.executeQuery(sql);

            while (resultSet != null && resultSet.next()) {

                t = clazz.newInstance();
                Field[] fields = t.getClass().getFields();
                for (Field field : fields) {
                    // Read as a string for every field, then converted by the field's declared
                    // type below.
                    String object = resultSet.getString(field.getName());
                    if (field.getType() == String.class) {
                        field.set(t, object);
                    } else if (field.getType() == Character.class) {
                        field.set(t, StringUtils.isNullOrEmpty(object) ? null : object.charAt(0));
                    } else if (field.getType() == Integer.class) {
                        field.set(t, StringUtils.isNullOrEmpty(object) ? null : Integer.parseInt(object));
                    }
                }
                list.add(t);
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != statement) {
                try {
                    statement.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (null != resultSet) {
                try {
                    resultSet.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        // An empty list means either no rows matched or the query failed before the first row.
        return list;
    }

    /**
     * 数据库操作
     */
    public synchronized int operate(String sql) {
        // Runs one INSERT, UPDATE or DELETE in its own transaction and returns the affected row
        // count. If it fails, the transaction is rolled back and 0 is returned, so callers cannot
        // tell a failed statement from one that changed no rows.
        LogManagerControl.ShowLog("sql-执行语句", sql);
        Statement statement = null;
        int result = 0;
        try {
            // Auto-commit is switched off before the statement and is not switched back on
            // afterwards, so each call relies on its own commit.
            connection.setAutoCommit(false);
            statement = connection.createStatement();
            result = statement.executeUpdate(sql);
            connection.commit();
        } catch (SQLException e) {
            e.printStackTrace();
            try {
                connection.rollback();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        } finally {
            if (null != statement) {
                try {
                    statement.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
