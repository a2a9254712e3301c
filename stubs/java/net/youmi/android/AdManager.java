// Stand-in for the ad/offers SDK's AdManager (outside code): there is no ad service here, so it shows no ads.
package net.youmi.android;

import android.content.Context;

public class AdManager {

	private static AdManager instance;

	public static synchronized AdManager getInstance(Context context) {
		if (instance == null)
			instance = new AdManager();
		return instance;
	}

	public void init(String _appId, String _appSecret, boolean _testMode) {
	}
}
