/*
 * Static wrappers that each create a new NetManager per call, forward the URL and parameter map,
 * and return the marker "CONNECTION_FAIL" when no reply comes back. The two GET variants also
 * treat a blank reply as failure, while the two POST variants replace only null, so an empty POST
 * reply is returned as is.
 */
package app.HttpApi;

import java.util.Map;

public class HttpApi {

    public static String getRequestNoheader(String url, Map<String, String> param)
            throws Exception {
        NetManager manager = new NetManager();
        String result = manager.createGetRequestNoHeader(url, param);
        // Trimming makes a whitespace-only reply such as "  " count as failure too.
        if (result == null || result.trim().length() == 0)
            result = "CONNECTION_FAIL";

        return result;
    }

    public static String getRequestNoheaderGBK(String url,
                                               Map<String, String> param) throws Exception {
        NetManager manager = new NetManager();
        String result = manager.createGetRequestNoHeaderGBK(url, param);
        if (result == null || result.trim().length() == 0)
            result = "CONNECTION_FAIL";

        return result;
    }

    public static String postRequest(String url, Map<String, String> params)
            throws Exception {
        //对于json接口,可直接调用createPostRequestAndParamByJson方法
        NetManager manager = new NetManager();
        String result = manager.createPostRequestAndParamByJson(url, params);
        if (result == null)
            result = "CONNECTION_FAIL";
        return result;
    }

    public static String postRequestByGBK(String url, Map<String, String> params)
            throws Exception {
        NetManager manager = new NetManager();
        String result = manager.createPostRequestByGBK(url, params);
        // App's update check depends on this marker: it is not a JSON object, so parsing it fails
        // and startup shows the failure dialog.
        if (result == null)
            result = "CONNECTION_FAIL";
        return result;
    }

}
