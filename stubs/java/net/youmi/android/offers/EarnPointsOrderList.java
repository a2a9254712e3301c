// Stand-in for the ad/offers SDK's EarnPointsOrderList (outside code): the orders of one
// EARN_POINTS broadcast.
package net.youmi.android.offers;

import java.util.ArrayList;
import java.util.List;

public class EarnPointsOrderList {

	private List<EarnPointsOrderInfo> orders = new ArrayList<EarnPointsOrderInfo>();

	void add(EarnPointsOrderInfo info) {
		orders.add(info);
	}

	public int size() {
		return orders.size();
	}

	public EarnPointsOrderInfo get(int index) {
		return orders.get(index);
	}
}
