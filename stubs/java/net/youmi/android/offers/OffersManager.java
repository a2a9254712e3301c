// Stand-in for the ad/offers SDK's OffersManager (outside code). There is no offer service here,
// so the offers wall has no offer to show and nothing is ever awarded by it.
package net.youmi.android.offers;

import android.content.Context;

public class OffersManager {

	private static OffersManager instance;

	private String customUserId;

	public static synchronized OffersManager getInstance(Context context) {
		if (instance == null)
			instance = new OffersManager();
		return instance;
	}

	public void onAppLaunch() {
	}

	public void onAppExit() {
	}

	/** The user an order would be credited to. */
	public void setCustomUserId(String userId) {
		customUserId = userId;
	}

	/** The wall is empty: no offers exist in this stand-in. */
	public void showOffersWall() {
	}
}
