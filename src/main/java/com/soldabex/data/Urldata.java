package com.soldabex.data;

public class Urldata {



	public static final String xmppserver = "chat.example";

	public   static final String xmppip = "203.0.113.5";
	
	/**
	 * Includes port and path prefix, so anything that needs only the host should use xmppip.
	 */
	public static final String ip = "203.0.113.5:8989/hxApi";
	// app版本信息服务地址   app_更新 url

	public static final String APP_VERSION = "http://" + ip + "/0002.json";

	// 找回密码（短信验证码）
	public static final String validation_code = "http://" + ip + "/0102.json";

	// 注册
	public static final String emailRegUrlPath = "http://" + ip + "/0201.json";

	// 登录
	public static final String LOGIN_URL = "http://" + ip + "/0208.json";

	// 找回密码（邮箱）
	public static final String Retrieve_password = "http://" + ip + "/0103.json";

	// 获取用户好友信息
	public static final String FRIENDS_DETAILS = "http://" + ip + "/0203.json";// 朋友详情

	// 获取用户id
	public static final String LOGGED_USER_ID = "http://" + ip + "/0203.json";// 自己个人信息
	// 重置密码（邮箱）
	public static final String reset_password = "http://" + ip + "/0104.json";

	// 验证用户名是否重复
	public static final String VERIFY_ACCOUNT_REPEAT = "http://" + ip
			+ "/0202.json";

	// 设置（修改发送个人信息）
	public static final String setinfo = "http://" + ip + "/0204.json";
	// 设置系统账号群组

	public static final String qunzuinfo = "http://" + ip + "/1006.json";

	// 发表帖子动态
	public static final String submit_post = "http://" + ip + "/0401.json";

	// 查看好友动态
	public static final String search_url = "http://" + ip + "/0406.json";
	// 查看圈子动态

	public static final String user_post = "http://" + ip + "/0405.json";
	// 查看好友动态
	public static final String HOME_POST_URL = "http://" + ip + "/0404.json";
	// 记录分享
	public static final String RECORDSHARE = "http://" + ip + "/0801.json";
	// 要去这个地方
	public static final String wantgoUrl = "http://" + ip + "/0601.json";
	/**
	 * Paired with wantgoUrl, but it requests a different file on the same host.
	 */
	public static final String getWantGoUrl = "http://" + ip + "/0602.json";

	// 发表评论
	public static final String add_comment = "http://" + ip + "/0501.json";
	// 获取评论列表
	public static final String pinglunUrl = "http://" + ip + "/0502.json";

	// 收藏帖子
	public static final String collection_post = "http://" + ip + "/0701.json";
	// 获取收藏列表

	public static final String Collect_list = "http://" + ip + "/0702.json";

	// 关注 Focus
	// 添加关注

	public static final String ADD_FOCUS = "http://" + ip + "/0901.json";

	// 删除帖子
	public static final String SHANCHU_TIEZI = "http://" + ip + "/0407.json";

	// 获取关注列表

	public static final String guanzhu_list = "http://" + ip + "/0902.json";

	// 获取粉丝列表

	public static final String Fan_list = "http://" + ip + "/0903.json";

	// 已发布的相册

	public static final String Released_albums = "http://" + ip + "/0301.json";
	// 相册列表
	public static final String Album_list = "http://" + ip + "/0302.json";

	// 获取群组列表

	public static final String Group_list = "http://" + ip + "/1004.json";

	// 获取群组联系人
	public static final String Group_contactslist = "http://" + ip
			+ "/1005.json";

	// 退出群组

	public static final String Quit_group = "http://" + ip + "/1003.json";

	// 创建群组

	public static final String Create_group = "http://" + ip + "/1001.json";
	// 群组添加联系人

	public static final String Group_add_contact = "http://" + ip
			+ "/1002.json";

}
