package com.sydavio.core;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.List;
import java.util.Locale;

/**
 * Asks the enabled providers (GPS, network) for fixes and tells the screen through LocationNotify.
 */
public class DazLocation implements LocationListener {

	// kept for GetAddress, which the screens call without a context
	private static Context appContext;

	private LocationManager locationManager;
	private LocationNotify notify;

	public DazLocation(Context context, LocationNotify _notify) {
		appContext = context.getApplicationContext();
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		notify = _notify;
	}

	public void StartLocation() {
		int started = 0;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (!locationManager.isProviderEnabled(provider))
				continue;
			try {
				locationManager.requestLocationUpdates(provider, 1000, 0, this);
				started++;
			} catch (Exception e) {
				e.printStackTrace();
				notify.OnLocateFail(provider);
				return;
			}
		}
		if (started == 0)
			notify.OnNoProvider();
	}

	public void EndLocation() {
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		notify.OnUpdateLocation(location, true);
	}

	@Override
	public void onProviderDisabled(String provider) {
		notify.OnLocateFail(provider);
	}

	/**
	 * Line "line" of the address at lat/lon (0 is the first), or "lat,lon" when there is none.
	 */
	public static String GetAddress(double lat, double lon, int line) {
		if (appContext != null) {
			try {
				List<Address> list = new Geocoder(appContext).getFromLocation(lat, lon, 1);
				if (list != null && list.size() > 0 && list.get(0).getMaxAddressLineIndex() >= line)
					return list.get(0).getAddressLine(line);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return String.format(Locale.US, "%.4f,%.4f", lat, lon);
	}

	/**
	 * Great-circle distance in km, rounded to metres (so its text never turns into an exponent).
	 */
	public static double CalDistance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		double d = 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		return Math.round(d * 1000) / 1000.0;
	}
}
