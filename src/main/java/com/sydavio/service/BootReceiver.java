/*
 * Starts dazService whenever a broadcast arrives, passing startfrom 60 so the service logs in at
 * once if stored preferences load with result 0.
 */
package com.sydavio.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context _context, Intent _intent) {
		
		Intent intentService = new Intent(_context, dazService.class);
		intentService.putExtra("startfrom", 60);
		_context.startService(intentService);
		Log.d("BootReceiver", "startService-ac_startfromboot");
	}
}
