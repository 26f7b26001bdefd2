package app.bean;

import java.io.Serializable;

/*
* 校验动态口令的返回结果
* */
public class CheckDynamicCodeBean implements Serializable {

    /**
     * 1 means the dynamic code was accepted.
     */
    private int code;
    private String msg;
    /**
     * Null when the check failed.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Static, so it can be created without an enclosing CheckDynamicCodeBean.
     */
    public static class DataBean implements Serializable {

        /**
         * Session token used by the later requests.
         */
        private String token;
        /**
         * Stays 0 when the response gives no id.
         */
        private int id;

        public String getToken() {
            return token;
        }

        public int getId() {
            return id;
        }
    }
}
