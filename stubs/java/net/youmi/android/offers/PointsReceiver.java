// Stand-in for the ad/offers SDK's PointsReceiver (outside code). A broadcast with action
// EARN_POINTS carries orders as parallel extras: int[] "status", String[] "message", int[]
// "points" (status 1 = the order earned its points). Each earning order raises PointsManager's
// balance, then onEarnPoints gets the list. Action VIEW_POINTS calls onViewPoints.
package net.youmi.android.offers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PointsReceiver extends BroadcastReceiver {

	public static final String EARN_POINTS = "net.youmi.android.offers.EARN_POINTS";
	public static final String VIEW_POINTS = "net.youmi.android.offers.VIEW_POINTS";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (EARN_POINTS.equals(intent.getAction())) {
			int[] status = intent.getIntArrayExtra("status");
			String[] message = intent.getStringArrayExtra("message");
			int[] points = intent.getIntArrayExtra("points");
			EarnPointsOrderList list = new EarnPointsOrderList();
			for (int i = 0; points != null && i < points.length; i++) {
				EarnPointsOrderInfo info = new EarnPointsOrderInfo(status == null ? 0 : status[i],
						message == null ? "" : message[i], points[i]);
				if (info.getStatus() == 1)
					PointsManager.getInstance(context).earnPoints(info.getPoints());
				list.add(info);
			}
			onEarnPoints(context, list);
		} else if (VIEW_POINTS.equals(intent.getAction())) {
			onViewPoints(context);
		}
	}

	protected abstract void onEarnPoints(Context context, EarnPointsOrderList list);

	protected abstract void onViewPoints(Context context);
}
