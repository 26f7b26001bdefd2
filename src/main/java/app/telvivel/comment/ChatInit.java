/*
 * Supplies the IM login parameters: the "oa:" prefix, user type "oa", client type "pc", and the
 * current user's id and name.
 */
package app.telvivel.comment;

import app.App;

/**
 * 描述：im 初始化参数
 *
 */
public class ChatInit {

    /**
     * 获取im用户登录参数
     */
    public static String getImusername() {
       // For example, user id 42 gives "oa:42".
       return  "oa:" + App.getInstance().getUserInfo().getData().getId();
    }
    //Name
    public static String getTruename() {
        return App.getInstance().getUserInfo().getData().getName();
    }
    //头像
    public static String getPhoto() {
        final String photoUrl = "";
        return photoUrl;
    }
    public static String getQianZhui() {
        return "oa:";
    }
    public static String getUserType() {
        return "oa";
    }
    public static String getClientType() {
        return "pc";
    }
}
