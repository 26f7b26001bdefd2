/*
 * Wraps a user-list reply: a success flag and an error message as strings, and the ChatUser
 * entries in Data.
 */
package app.bean;

import java.io.Serializable;
import java.util.List;

public class ChatUsers implements Serializable {
    public String IsSuccess;
    public String ErrMsg;
    public List<ChatUser> Data;

    public List<ChatUser> getData() {
        return Data;
    }

    public void setData(List<ChatUser> data) {
        Data = data;
    }
}
