package com.evlarel.publisher;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/** Wakes the provider up; the wall reads the fix back through getLastKnownLocation, so one fix is enough. */
class LocationChangeListener implements LocationListener {
	final AdsOffersWebView activity;

	LocationChangeListener(AdsOffersWebView activity) {
		this.activity = activity;
	}

	@Override
	public void onLocationChanged(Location location) {
		((LocationManager) this.activity.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
	}
}
