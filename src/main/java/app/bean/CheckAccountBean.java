package app.bean;

import java.io.Serializable;

/*
* 校验用户名密码的返回结果
* */
public class CheckAccountBean implements Serializable {

    /**
     * 1 means the name and password were accepted.
     */
    private int code;
    /**
     * There are no setters; instances only carry values read from a response.
     */
    private String msg;
    /**
     * Temporary token sent back with the dynamic code check.
     */
    private String tempToken;
    /**
     * 1 means the dynamic code check is switched on.
     */
    private int dynamicpwd;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getTempToken() {
        return tempToken;
    }

    public int getDynamicpwd() {
        return dynamicpwd;
    }
}
