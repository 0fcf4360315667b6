// Stand-in for the Baidu location SDK (com.baidu.location), a device service no registry here serves.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The location device. start() delivers one fix, on the main thread, to every registered
 * listener. The fix comes from the system property "location" in the form
 * "lat,lon,city,district,street"; missing parts take the defaults below.
 */
public class LocationClient {

	private static final String[] DEFAULTS = { "39.9087", "116.3975", "北京市", "东城区", "东长安街" };

	private LocationClientOption option;
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/**
	 * This stub posts a single fix for each start() call and never reads the option, whereas the
	 * Baidu SDK keeps delivering fixes at the scan span when that is 1000 ms or more.
	 */
	public void start() {
		started = true;
		final BDLocation location = readLocation();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	private static BDLocation readLocation() {
		String[] parts = DEFAULTS.clone();
		String setting = System.getProperty("location");
		if (setting != null) {
			String[] given = setting.split(",", -1);
			for (int i = 0; i < given.length && i < parts.length; i++) {
				if (given[i].trim().length() > 0) {
					parts[i] = given[i].trim();
				}
			}
		}
		return new BDLocation(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), parts[2], parts[3],
				parts[4]);
	}
}
