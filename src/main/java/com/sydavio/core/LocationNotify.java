package com.sydavio.core;

import android.location.Location;

/**
 * What DazLocation tells its screen: no enabled provider, a fix, or a failed fix.
 */
public interface LocationNotify {

	public void OnNoProvider();

	public void OnUpdateLocation(Location location, Boolean isNew);

	public void OnLocateFail(String provider);
}
