package app.telvivel.bean;

import java.io.Serializable;

/**
 * IM contact; ChatList reads truename, logourl and imusername from it.
 */
public class ImContact implements Serializable{
    public String myusername;

    public String imusername;
    public String username;
    public String remarksname;
    public String contact_group_id;
    public String truename;
    public String logourl;
    public String usertype;
    public String nickname;
    public String userid;
    public String city;
    /**
     * Char field, used where strings are used elsewhere; toString leaves it out along with online
     * and usertype.
     */
    public char firstletter;
    public String online;

    @Override
    public String toString() {
        return "ImContact{" +
                "imusername='" + imusername + '\'' +
                ", myusername='" + myusername + '\'' +
                ", username='" + username + '\'' +
                ", remarksname='" + remarksname + '\'' +
                ", truename='" + truename + '\'' +
                ", logourl='" + logourl + '\'' +
                ", city='" + city + '\'' +
                '}';
    }
}
