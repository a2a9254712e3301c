// Stand-in for the ad/offers SDK's PointsManager (outside code): the points balance, kept in
// SharedPreferences. Only orders delivered to a PointsReceiver raise it.
package net.youmi.android.offers;

import android.content.Context;
import android.content.SharedPreferences;

public class PointsManager {

	private static PointsManager instance;

	private SharedPreferences prefs;

	private PointsManager(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("offers_points", Context.MODE_PRIVATE);
	}

	public static synchronized PointsManager getInstance(Context context) {
		if (instance == null)
			instance = new PointsManager(context);
		return instance;
	}

	synchronized void earnPoints(int points) {
		prefs.edit().putInt("points", prefs.getInt("points", 0) + points).commit();
	}

	/** Takes the points when the balance holds them; false otherwise. */
	public synchronized boolean spendPoints(int points) {
		int balance = prefs.getInt("points", 0);
		if (points < 0 || points > balance)
			return false;
		return prefs.edit().putInt("points", balance - points).commit();
	}
}
