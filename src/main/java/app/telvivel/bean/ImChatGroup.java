/*
 * Serializable holder of a chat group's descriptive fields, all strings, with no behaviour of its
 * own.
 */
package app.telvivel.bean;

import java.io.Serializable;

public class ImChatGroup implements Serializable{
    public String name;
    public String myusername;
    public String description;
    public String serverid;
    public String logourl;
    public String count;
    public String num_member;
    public String grouphost_agentid;
    public String notifyState;

}
