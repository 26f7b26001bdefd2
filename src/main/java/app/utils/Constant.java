/*
 * Holds the client's shared constants: login and API base addresses, request paths joined onto
 * those bases, chat command names paired with their _ret replies, upload kind codes and the
 * QR-code login steps.
 */
package app.utils;

/**
 * 一些静态常量
 */
public interface Constant {

	boolean isOpenQrcodeLoginModel = true ;

	boolean deault = false;// 是否使用默认路径

	/**
	 * Interface fields are implicitly public static final. Each value is inlined into any class
	 * that reads it at compile time, so changing one means recompiling those classes.
	 */
	String APP_CODE = "YOUR_APP_CODE"; // 应用标识

	String version = "1.5.0"; // 版本号

	boolean IsDebug = true;// 日志控制开关（上线该为false）

	String CONNECTION_FAIL = "CONNECTION_FAIL";

	int PAGE_SIZE = 20;

	/* 登录接口 */
	String URL_NEW_LOGIN = "https://login.oa-platform.example/platform/";
	/**
	 * These relative paths have no leading slash, which matches base addresses such as
	 * URL_NEW_LOGIN that end with one.
	 */
	String NATIVE_LOGIN = "app/login/OAAuthAct.do";
	String GET_SECRET_KEY = "app/login/appGetSecretKeyAct.do?method=getSecretKeyByUsername";
	String VERFIY_WITH_TEMP_TOKEN = "app/login/OAAuthAct.do?method=verifyDynamicpwdWithTempToken";
	String REQUEST_USERNAME = "YOUR_REQUEST_USERNAME";
	String REQUEST_PWD = "YOUR_REQUEST_PASSWORD";

	/* MAIN接口 */
	String PETFINET_TYPE = "https://api.oa-platform.example/platform/";
	String GETUSERINFO = "app/login/appLoginAct.do";

	/* CHAT接口 */
	String URL_CHAT_HOST = "http://chat.oa-platform.example";
	/**
	 * Starts with a slash because URL_CHAT_HOST ends without one.
	 */
	String URL_CHAT_DIAODU_PATH = "/HttpConnection";
	String PETFINET_TYPE_CHAT = "https://api.oa-platform.example/platform/";
	// 获取组成员信息
	String LOTUSERDETAIL = "app/im/UserDetailsAct.do?method=getLotUserDetail";
	// 获取联系人模糊
	String QUERYMEMBER = "app/im/UserDetailsAct.do?method=fuzzyQuery";
	// 上传文件
	String UPLOAD_FILE = "https://api.oa-platform.example/platform/app/im/uploadFile.do";

	String REQUEST_USERNAME_CHAT = "chat_user";
	String REQUEST_PWD_CHAT = "YOUR_CHAT_PASSWORD";

	// 获取更新信息
	String REQUEST_UPDATE = "https://api.oa-platform.example/platform/app/appCheckUpdateAct.do";
	/**
	 * Each request command has a matching value with the _ret suffix that names its reply.
	 */
	String COMMAND_GETBUDDY = "getbuddyV3";
	String COMMAND_GETBUDDY_RET = "getbuddyV3_ret";
	String COMMAND_ADDBUDDY = "addbuddy";
	String COMMAND_ADDBUDDY_RET = "addbuddy_ret";
	String COMMAND_DELETEBUDDY = "deletebuddy";
	String COMMAND_DELETEBUDDY_RET = "deletebuddy_ret";
	String COMMAND_MOVETOTEAM = "movetoteam";
	String COMMAND_MOVETOTEAM_RET = "movetoteam_ret";
	String COMMAND_GETGROUPLIST = "getgrouplist";
	String COMMAND_GETGROUPLIST_RET = "getgrouplist_ret";
	String COMMAND_BATCHINVITECREATE = "batchInviteCreate";
	String COMMAND_BATCHINVITECREATE_RET = "batchInviteCreate_ret";
	String COMMAND_BATCHINVITE = "batchInvite";
	String COMMAND_BATCHINVITE_RET = "batchInvite_ret";
	String COMMAND_KICK = "kick";
	String COMMAND_KICK_RET = "kick_ret";
	String COMMAND_EXITGROUP = "exitgroup";
	String COMMAND_EXITGROUP_RET = "exitgroup_ret";
	String COMMAND_DELETEGROUP_RET = "deletegroup_ret";
	String COMMAND_MODIFYGROUP = "modifygroup";
	String COMMAND_MODIFYGROUP_RET = "modifygroup_ret";
	String COMMAND_GETGROUPINFO = "getgroupinfoV2";
	String COMMAND_GETGROUPINFO_RET = "getgroupinfoV2_ret";
	String COMMAND_GETHISTORYMESSAGE = "getallbytime";
	String COMMAND_GETHISTORYMESSAGE_RET = "getallbytime_ret";
	String COMMAND_getgroupuserlistpaging = "getgroupuserlistpaging";
	String COMMAND_getgroupuserlistpaging_RET = "getgroupuserlistpaging_ret";

	/**
	 * Message kinds: each one-to-one kind has a group_ variant, for example chat and group_chat.
	 */
	String COMMAND_CHAT = "chat";
	String COMMAND_CHAT_GROUP = "group_chat";
	String COMMAND_IMG = "img";
	String COMMAND_IMG_GROUP = "group_img";
	String COMMAND_VOICE = "voice";
	String COMMAND_VOICE_GROUP = "group_voice";
	String COMMAND_VIDEO = "video";
	String COMMAND_VIDEO_GROUP = "group_video";

	/**
	 * Kind codes for the upload call; the image upload worker passes UPLOAD_PIC_VOICE.
	 */
	int UPLOAD_PIC_VOICE = 1; // 图片，音频
	int UPLOAD_VIDEO = 2; // 视频

	// 二维码登录接口
	String QrCode1Step = "https://login.oa-platform.example/platform/login/TwoDimensionLoginAct.do?from=im&method=getUuid";
	/**
	 * Each step ends with =, so the uuid (or, in the last step, the param) is appended directly.
	 */
	String QrCode2Step = "http://work.oa-platform.example/v2/login/loginAct.do?method=toLoginIndex&twoDimensionUuid=";
	String QrCode3Step = "https://login.oa-platform.example/platform/login/TwoDimensionLoginAct.do?method=longConnection&twoDimensionUuid=";
	String QrCode4Step = "https://login.oa-platform.example/platform/login/TwoDimensionLoginAct.do?method=confirmConnection&twoDimensionUuid=";
	String QrCode5Step = "https://login.oa-platform.example/platform/login/TwoDimensionLoginAct.do?method=getMessageByDimensionUuid&param=";

	String JTEXTPANE_IMAGE_TAG = "<image>";
	/**
	 * Begins with /platform/ and ends with = for an appended parameter, so it follows
	 * CHECK_USE_OA_BASE, which has no trailing slash.
	 */
	String CHECK_USE_OA_PATH = "/platform/app/im/UserDetailsAct.do?method=insertOrUpdateIsLimit&OAInterEncryptPara=";
	String CHECK_USE_OA_BASE = "https://api.oa-platform.example";
}
