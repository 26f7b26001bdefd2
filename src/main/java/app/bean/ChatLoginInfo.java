/*
 * Reads a login reply given as a JSON object string into seven public string fields.
 */
package app.bean;

import org.json.JSONObject;

public class ChatLoginInfo {
    public String wsurl;
    public String desc;
    public String publickey;
    public String ip;
    public String port;
    public String state;
    public String username;

    public ChatLoginInfo(String result) throws Exception {
        // An invalid JSON string, or any of the seven keys missing, makes org.json throw a
        // JSONException, so the constructor fails instead of leaving a field null.
        JSONObject object = new JSONObject(result);
        wsurl = object.getString("wsurl");
        desc = object.getString("desc");
        publickey = object.getString("publickey");
        ip = object.getString("ip");
        port = object.getString("port");
        state = object.getString("state");
        username = object.getString("username");
    }

    
   
}
