/*
 * Reply of the update check, filled by Gson in App; code is a String compared with "10" and "1".
 */
package app.bean;

public class UpdateInfo {

   
    public String message;
    public Data data;
    public String code;
    public String ok;
    public String sql;
    public String error;
    
    public static class Data{
        public String versionMsg;
        public String url;
    }

}
