package com.sydavio.core;

/**
 * Broadcast action names: rq_dazService carries requests to dazService, each rp_* carries the
 * service's answers to one screen. Every broadcast holds an int extra "action".
 */
public class F {

	public static final String rq_dazService = "com.sydavio.rq.dazService";

	public static final String rp_SplashActivity = "com.sydavio.rp.SplashActivity";

	public static final String rp_LoginActivity = "com.sydavio.rp.LoginActivity";

	public static final String rp_NickNameActivity = "com.sydavio.rp.NickNameActivity";

	public static final String rp_FriendMsgActivity = "com.sydavio.rp.FriendMsgActivity";

	public static final String rp_PrivateActivity = "com.sydavio.rp.PrivateActivity";

	public static final String rp_ProfileActivity = "com.sydavio.rp.ProfileActivity";

	public static final String rp_MultiChatActivity = "com.sydavio.rp.MultiChatActivity";

	public static final String rp_QuickViewActivity = "com.sydavio.rp.QuickViewActivity";

	public static final String rp_MucOnlineUserActivity = "com.sydavio.rp.MucOnlineUserActivity";

	public static final String rp_NearUserActivity = "com.sydavio.rp.NearUserActivity";

	public static final String rp_OnlineUserActivity = "com.sydavio.rp.OnlineUserActivity";

	public static final String rp_CitySelectActivity = "com.sydavio.rp.CitySelectActivity";
}
