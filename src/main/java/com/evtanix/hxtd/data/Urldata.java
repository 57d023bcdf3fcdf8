package com.evtanix.hxtd.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Urldata {
 
	//定义个App在服务器的验证码
	private static final String AUTH_ID = "YOUR_AUTH_CODE";
	/** 请求服务器的IP地址*/
	public static final String ip = System.getProperty("hxtd.api", "203.0.113.5:8989/hxApi");
	/**
	 * XMPP服务器的IP地址
	 * */
	public static final String xmppip=System.getProperty("hxtd.xmpp", "203.0.113.5");
	  /**
     * XMPP服务域名
     * */
	public static final String xmppserver="im.example";
	
	/** 获取验证码*/
	public static final String get_code = "http://"+ip+"/0101.json";
	public static final String VERIFY_ACCOUNT_REPEAT = "http://"+ip+"/0202.json";
	/**用户注册*/
	public static final String emailRegUrlPath = "http://"+ip+"/0201.json";
	/** 请求验证码*/
	public static final String validation_code ="http://"+ip+"/0102.json";
	/**找回密码*/
	public static final String Retrieve_password = "http://"+ip+"/0103.json";
	/**修改密码*/
	public static final String reset_password = "http://"+ip+"/0104.json";
	/**验证是否有新版本**/
	public static final String UPDATERECORD = "http://"+ip+"/0003.json";
	/**修改用户信息*/
	public static final String setinfo = "http://"+ip+"/0204.json";
	/**获取应用版本**/
	public static final String APP_VERSION = "http://"+ip+"/0002.json";
	
	public static final String LOGIN_URL = "http://"+ip+"/0208.json";
	/**当前登陆者个人信息*/
	public static final String USER_INFO = "http://"+ip+"/0203.json";
	/**首页帖子列表URL application/json*/
	public static final String HOME_POST_URL = "http://"+ip+"/0404.json";
	/**发布影集*/
	public static final String Released_albums = "http://"+ip+"/0301.json";
	/**影集列表*/
	public static final String Photo_Album_list = "http://"+ip+"/0302.json";
	/**添加评论*/
	public static final String add_comment = "http://"+ip+"/0501.json";
	/**评论列表*/
	public static final String pinglunUrl = "http://"+ip+"/0502.json";
	/**想去**/
	public static final String wantgoUrl = "http://"+ip+"/0601.json";
	/**想去列表**/
	public static final String getWantGoUrl = "http://"+ip+"/0602.json";
	/**帖子收藏*/
	public static final String collection_post ="http://"+ip+"/0701.json";
	/**发表**/
	public static final String submit_post = "http://"+ip+"/0401.json";
	/**帖子详情**/
	public static final String Post_details = "http://"+ip+"/0402.json";
	/**收藏列表**/
	public static final String Collect_list = "http://"+ip+"/0702.json";
	/**更新未读消息**/
	public static final String USER_READ = "http://"+ip+"/0703.json";
	/**分享游记**/
	public static final String RECORDSHARE = "http://"+ip+"/0801.json";
	/**关注**/
	public static final String ADD_FOCUS = "http://"+ip+"/0901.json";
	/**粉丝列表**/
	public static final String Fan_list = "http://"+ip+"/0903.json";
	/**关注列表**/
	public static final String guanzhu_list = "http://"+ip+"/0902.json";
	/**搜索**/
	public static final String search_url = "http://"+ip+"/0406.json";
	/**删除帖子**/
	public static final String SHANCHU_TIEZI = "http://"+ip+"/0407.json";
	/**我的发帖**/
	public static final String user_post = "http://"+ip+"/0405.json";
	/**创建群组**/
	public static final String Create_group = "http://"+ip+"/1001.json";
	/**添加组员**/
	public static final String Group_add_contact = "http://"+ip+"/1002.json";
	/**群组退出*/
	public static final String Quit_group = "http://"+ip+"/1003.json";
	/**群列表**/
	public static final String Group_list = "http://"+ip+"/1004.json";
	/**群组成员**/
	public static final String Group_contactslist = "http://"+ip+"/1005.json";
	 /**群组信息*/
    public static final String qunzuinfo = "http://"+ip+"/1006.json";
	/**获取城市列表*/
	public static final String  CITY_LIST= "http://"+ip+"/1102.json";
	/**本地人列表*/
	public static final String LOCAL_PEOPLE = "http://"+ip+"/1101.json";
	
	/**
	 * Returns a new object {"authcode": AUTH_ID, "content": content}, so the given content is
	 * nested rather than merged; e.g. {"userId":"7"} becomes
	 * {"authcode":…,"content":{"userId":"7"}}.
	 */
	public static JSONObject getParameterJSONObject(JSONObject content){
		JSONObject parameter = new JSONObject();
		try {
			parameter.put("authcode", AUTH_ID);
			parameter.put("content", content);
		} catch (JSONException e) {
			// A JSONException is only printed, and the object built so far is still returned, so
			// callers never get null from this method.
			e.printStackTrace();
		}
		return parameter;
	}

}
