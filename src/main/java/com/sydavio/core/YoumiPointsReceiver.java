/*
 * Receives earned-points callbacks from the Youmi offers SDK and turns them into the app's own
 * coin. For each order with status 1 it asks the shared client's dazCoin to buy coin using the
 * order message and point count; only on success are those points spent in Youmi and the coin
 * balance refreshed.
 */
package com.sydavio.core;

import android.content.Context;

import com.sydavio.service.dazService;

import net.youmi.android.offers.EarnPointsOrderInfo;
import net.youmi.android.offers.EarnPointsOrderList;
import net.youmi.android.offers.PointsManager;
import net.youmi.android.offers.PointsReceiver;

public class YoumiPointsReceiver extends PointsReceiver {
	
	@Override
	protected void onEarnPoints(Context ctx,
			EarnPointsOrderList list) {
		//turn each successful order into dazcoin, then spend the Youmi points
	   for (int i = 0; i < list.size(); i++) { 
	        EarnPointsOrderInfo info = list.get(i);
	        if(info.getStatus() == 1)
	        {
	        	boolean b = dazService.client.dazCoin.buyCoin(info.getMessage(), info.getPoints());
	        	// Spending only after a successful purchase leaves points for a failed order still
	        	// unspent in Youmi.
	        	if(b)
	        	{
	        		PointsManager pm = PointsManager.getInstance(ctx);
	        		pm.spendPoints(info.getPoints());
	        		dazService.client.dazCoin.updateRemain();
	        	}
	        }
	    } 
	}	

	@Override
	protected void onViewPoints(Context ctx) {
	}
}
