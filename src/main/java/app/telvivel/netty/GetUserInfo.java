/*
 * Fetches profile details for a chat user name in the background and puts them in the contact
 * cache, then tells observers to refresh. The request parameters are turned into JSON and
 * DES-encrypted before posting. The reply's encrypted field is decrypted back into a ChatUsers
 * list, and each user becomes an ImContact keyed by its prefixed chat name.
 */
package app.telvivel.netty;

import app.App;
import app.HttpApi.HttpApi;
import app.bean.ChatLoginInfo;
import app.bean.ChatUser;
import app.bean.ChatUsers;
import app.utils.DESUtils;
import app.utils.LogManagerControl;
import app.utils.StringUtils;
import app.dalbeTor.IconUtils;
import app.dalbeTor.OsCache;
import app.telvivel.bean.ImContact;
import app.telvivel.comment.ChatInit;
import app.telvivel.observer.BaseObservable;
import app.telvivel.observer.ObserverCommand;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingWorker;

import org.json.JSONObject;

public class GetUserInfo extends SwingWorker<ChatLoginInfo, Void> {
	private String imUsername;

	public GetUserInfo(String imUsername) {
		this.imUsername = imUsername;
	}

	@Override
	protected ChatLoginInfo doInBackground() throws Exception {
		// An empty name makes no request, but done still sends the refresh.
		if(StringUtils.isNullOrEmpty(imUsername)){
			return null;
		}
		LogManagerControl.ShowLog("获取个人信息--调用经纪人批量详情接口","");
		HashMap<String, String> map = new HashMap<>();
		map.put("SoufunNames", StringUtils.deleteMH(imUsername));
		map.put("username", "demo_user");
		map.put("pwd", "YOUR_PASSWORD");
		map.put("token", App.getInstance().token);
		map.put("resourceId", App.getInstance().getUserInfo().getData().getId() + "");
		String jsonData = new Gson().toJson(map);
		Map<String, String> encryptMap = new HashMap<String, String>();
		try {
			// If encryption throws, the error is logged and the request goes out without
			// OAInterEncryptPara.
			String encryptData = DESUtils.encrypt(jsonData,"YOUR_DES_KEY");
			encryptMap.put("OAInterEncryptPara", encryptData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String result = HttpApi.postRequestByGBK("https://oa-api.example/platform/app/im/UserDetailsAct.do?method=getLotUserDetail", encryptMap);
		// The reply must be JSON with an OAInterEncrypt string; otherwise the exception comes out
		// in done.
		JSONObject jsonObject = new JSONObject(result);
		String oaInterEncrypt = jsonObject.getString("OAInterEncrypt");
		String result_login = DESUtils.decrypt(oaInterEncrypt, "YOUR_DES_KEY");
		ChatUsers chatUsers = new Gson().fromJson(result_login,ChatUsers.class);
		for (int i = 0; i < chatUsers.getData().size(); i++) {
			ImContact imContact = new ImContact();
			ChatUser user = chatUsers.getData().get(i);
			imContact.userid = user.SoufunId;
			imContact.username = user.SoufunName;
			imContact.logourl = user.LogoUrl;
			imContact.city = user.CityName;
			imContact.truename = user.TrueName;
			imContact.nickname = user.TrueName;
			// The cache key puts ChatInit's prefix in front of the user name, so lookups must use
			// the same prefixed form.
			imContact.imusername = ChatInit.getQianZhui() + user.SoufunName;
			IconUtils.setImageCache(imContact.logourl);
			// 放入缓存
			OsCache.getOSCacheInstance().setChatContactCache(imContact.imusername, imContact);
		}
		// Results live only in the cache; the worker's value is always null.
		return null;
	}
	
	@Override
	protected void done() {
		super.done();
		// get() only rethrows a background failure so that it is logged; the refresh is sent
		// whether the fetch worked or not.
		try {
			get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		BaseObservable.getUIObservable().setData(ObserverCommand.FreashAll);
	}
}
