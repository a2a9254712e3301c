// Stand-in for the payment SDK (billing, outside code) that AlixActivity pays through. No payment
// service can be reached here, so every order is answered "not paid".
package pay;

import android.content.Context;

public class PayClient {

	/** Pays amount for subject on behalf of user; true only when the payment went through. */
	public static boolean pay(Context context, String user, String subject, String amount) {
		return false;
	}
}
