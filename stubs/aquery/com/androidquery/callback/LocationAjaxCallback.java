/*
 * Stand-in for AQuery's LocationAjaxCallback, which the served jar lacks: async() hands the
 * handler's method(url, location, status) a fix from Android's LocationManager on the main thread.
 */
package com.androidquery.callback;

import java.lang.ref.WeakReference;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationAjaxCallback {

	WeakReference<Object> handler;
	String method;

	public LocationAjaxCallback weakHandler(Object handler, String method) {
		this.handler = new WeakReference<Object>(handler);
		this.method = method;
		return this;
	}

	/**
	 * AQuery's class has timeout, accuracy and iteration settings and may call back repeatedly;
	 * this stub calls back at most once and never times out.
	 */
	public void async(Context context) {
		final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : manager.getProviders(true)) {
			final Location last = manager.getLastKnownLocation(provider);
			if (last != null) {
				// Posted, so the caller's own set-up finishes before the fix arrives
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback(last);
					}
				});
				return;
			}
		}
		LocationListener listener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				manager.removeUpdates(this);
				callback(location);
			}
		};
		for (String provider : manager.getProviders(true))
			manager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
	}

	void callback(Location location) {
		Object target = handler.get();
		if (target == null)
			return;
		try {
			target.getClass().getMethod(method, String.class, Location.class, AjaxStatus.class)
					.invoke(target, null, location, new AjaxStatus(200, "OK"));
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
