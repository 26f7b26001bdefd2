/*
 * Abstract holder of constants shared by the HTTP code, chiefly the UTF-8 and GBK encoding names
 * and the "method" key used in request maps.
 */
package app.HttpApi;

import java.io.IOException;
import java.io.InputStream;

public abstract class NetConstants {
    //Http  接口的请求Method 为GET
    public static final boolean HTTP_METHOD_GET = false;
    //Http 接口的请求或响应编码为UTF-8
    public static final String ENCODING = "UTF-8";
    //Http 接口的请求或响应编码为GBK
    public static final String ENCODING_GBK = "GBK";
    //Bean中字段映像
    public static final String METHOD="method";
    public static final String MD = "eO=vprX-~(b&PpUUy{)De\u547cc#\u5ce6tMgWQ\u5927-!z9\u5e62pn}V8A\u4e2dFncf\u5321wd2+s~L!9m63+Yq*k<";

    public String getContentByString(InputStream inputStream) throws IOException {
        return null;
    }

    public void close() {

    }
}
