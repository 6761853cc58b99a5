/*
 * Asks the network and GPS providers for location updates and stops them after about 30 seconds
 * through a Handler-driven countdown. It also computes great-circle distance between two Locations
 * in miles or kilometres.
 */
package com.galvedex;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;

import com.galvedex.exception.BZLocationException;

import java.util.List;

public class Localizator {
	Context context;
	protected static final int TIMEOUT_MESSAGE = 256;
	private Handler locationTimeoutHandler;
	private int locationTimeCount = 0;
	/**
	 * Number of one-second ticks before the timeout message is sent.
	 */
	private int locationTimeout = 30;
	LocationManager locationManager ;
	
	public Localizator(Context activity){
		context = activity;
	}

	/**
	 * Ticks once per second: the first run comes 1000 ms after localizate, and the 30th run, about
	 * 30 s in, sends TIMEOUT_MESSAGE instead of reposting.
	 */
	private Runnable locationTimer = new Runnable(){

		@Override
		public void run() {        
			initLocalizator();
		}
		private void initLocalizator(){
			locationTimeCount++;
			if(locationTimeCount < locationTimeout){
				locationTimeoutHandler.postDelayed(this, 1000);
			} else { 
				locationTimeoutHandler.removeCallbacks(this);
				Message message = new Message();
				message.what = TIMEOUT_MESSAGE;
				locationTimeoutHandler.sendMessage(message);
			}
		}
	};

	public boolean localizado = false;

	public void localizate(final LocationListener listener) throws BZLocationException {
		LogBZ.getInstance().i("Getting user's location");
		locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = locationManager.getProviders(true);
		// Reports "ALL" when no provider is enabled, or only the passive one, but still goes on to
		// start the timer.
		if(providers.size() == 0 || (providers.size() == 1 && providers.get(0).equals(LocationManager.PASSIVE_PROVIDER))){
			listener.onProviderDisabled("ALL");
			LogBZ.getInstance().i("Location providers are disabled");
		}
		if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0f, listener);
		if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,0L, 0.0f, listener);

		// new Handler() binds to the calling thread's Looper, so localizate must run on a thread
		// that has one, such as the main thread.
		locationTimeoutHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == TIMEOUT_MESSAGE) {
					locationManager.removeUpdates(listener);
					listener.onProviderDisabled("TIMEOUT");
					LogBZ.getInstance().e("Timeout getting location");
				}
				super.handleMessage(msg);
			}
		};
		// Resetting the count lets a repeated call wait the full 30 ticks again.
		locationTimeCount = 0;
		locationTimeoutHandler.postDelayed(locationTimer, 1000);
	} 

	/**
	 * Uses the spherical law of cosines; returns -1 when lastLocation is null.
	 */
	public static double calculateDistance(Location lastLocation, Location currentlocation, String unit) {
		
		if(lastLocation==null){
			return -1;
		}
		
		double theta = lastLocation.getLongitude() - currentlocation.getLongitude();
		double dist = Math.sin(deg2rad(lastLocation.getLatitude())) 
				* Math.sin(deg2rad(currentlocation.getLatitude())) 
						+ Math.cos(deg2rad(lastLocation.getLatitude())) 
								* Math.cos(deg2rad(currentlocation.getLatitude())) 
									* Math.cos(deg2rad(theta));
		
		// Rounding can give a little over 1 for one and the same place.
		dist = Math.acos(Math.min(dist, 1));
		dist = rad2deg(dist);
		// Degrees of arc times 60 give nautical miles, times 1.1515 statute miles: 1 degree gives
		// 69.09 miles, or about 111.19 km after the KILOMETRES factor.
		dist = dist * 60 * 1.1515;
		
		// KILOMETRES multiplies by 1.609344. MILES and any other unit return statute miles.
		if (KILOMETRES.equals(unit)) {
			dist = dist * 1.609344;
		}
		return (dist);
	}

	private static double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	}

	private static double rad2deg(double rad) {
		return (rad * 180.0 / Math.PI);
	}

	public static final String KILOMETRES = "K";
	public static final String MILES = "M";
}
