// Stand-in for the ad/offers SDK's AdManager (outside code): keeps the app's ids; shows no ads.
package net.youmi.android;

import android.content.Context;

public class AdManager {

	private static AdManager instance;

	private String appId, appSecret;
	private boolean testMode;

	public static synchronized AdManager getInstance(Context context) {
		if (instance == null)
			instance = new AdManager();
		return instance;
	}

	public void init(String _appId, String _appSecret, boolean _testMode) {
		appId = _appId;
		appSecret = _appSecret;
		testMode = _testMode;
	}
}
