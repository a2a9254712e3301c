package com.sydavio.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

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

	/** A signature permission the app alone holds (declared in the manifest). */
	public static final String permission = "com.sydavio.activity.permission.BROADCAST";

	/**
	 * Registers a receiver for one action that takes no broadcast from another app: not exported
	 * from API 33 on, and below it only from senders holding permission.
	 */
	public static void register(Context context, BroadcastReceiver receiver, String action) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, new IntentFilter(action), permission, null);
		}
	}
}
