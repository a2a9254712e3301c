// Stand-in for the ad/offers SDK's EarnPointsOrderInfo (outside code): one delivered order.
package net.youmi.android.offers;

public class EarnPointsOrderInfo {

	private int status;
	private String message;
	private int points;

	EarnPointsOrderInfo(int status, String message, int points) {
		this.status = status;
		this.message = message;
		this.points = points;
	}

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public int getPoints() {
		return points;
	}
}
