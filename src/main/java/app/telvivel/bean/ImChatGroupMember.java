/*
 * Holder for one member of a chat group. ChatList turns a member into a one-to-one conversation
 * row, using truename as the display name, logourl as the icon and imusername as the peer. Unlike
 * ImContact it is not Serializable, and toString prints every field.
 */
package app.telvivel.bean;

public class ImChatGroupMember {
    public String logourl;
    public String userid;
    public String city;
    public String contact_id;
    public String chat_group_id;
    public String nickname;
    public String truename;
    public String imusername;
    public String username;
    public String usertype;
    public String remarksname;


    @Override
    public String toString() {
        return "ImChatGroupMember{" +
                "contact_id='" + contact_id + '\'' +
                ", chat_group_id='" + chat_group_id + '\'' +
                ", nickname='" + nickname + '\'' +
                ", truename='" + truename + '\'' +
                ", imusername='" + imusername + '\'' +
                ", username='" + username + '\'' +
                ", usertype='" + usertype + '\'' +
                ", userid='" + userid + '\'' +
                ", logourl='" + logourl + '\'' +
                ", city='" + city + '\'' +
                ", remarksname='" + remarksname + '\'' +
                '}';
    }
}
