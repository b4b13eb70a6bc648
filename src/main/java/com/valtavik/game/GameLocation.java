/*
 * Fetches one device location for the game and exposes it as latitude and longitude floats.
 * startUpdate picks the best enabled provider for fine accuracy and low power, then, on the
 * activity handler, either uses the last known fix or registers a listener. That listener keeps
 * the first update and then unregisters itself. Having no provider, a cached fix, a fresh fix and
 * a disabled provider each end in GameEvent.send(1), after which callers read the getters.
 */
package com.valtavik.game;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.valtavik.dummycasino.GameActivity;

public class GameLocation
{
	/**
	 * Last fix, shared by the handler task, the listener and the getters; null until one arrives,
	 * and reset to null when the provider is disabled.
	 */
	private static Location location = null;
	private static LocationManager locationManager = null;
	private static LocationListener locationListener = null;
	
	public static void startUpdate() 
	{
		// The manager is fetched once and reused by later calls.
		if (locationManager == null) 
		{
	        locationManager = (LocationManager) GameActivity.context.getSystemService(Context.LOCATION_SERVICE);
	    }
		
		GameActivity.activity.getHandler().post(new Runnable() 
		{
			@Override
			public void run() 
			{
				Criteria criteria = new Criteria();
				criteria.setAccuracy(Criteria.ACCURACY_FINE); //设置定位精度: 高精度
				criteria.setAltitudeRequired(false); //设置是否需要海拔信息
				criteria.setBearingRequired(false); //设置是否需要方位信息
				criteria.setCostAllowed(true); //设置是否允许运营商收费
				criteria.setPowerRequirement(Criteria.POWER_LOW); //设置对电源的需求
				// Passing true limits the choice to enabled providers, so null means no enabled
				// provider was found.
				String provider = locationManager.getBestProvider(criteria, true);
				if (provider == null) 
				{
		            Log.w("GameLocation", "No enabled provider!");
		       
		            GameEvent.send(1);
		            
		            return;
		        }

		        // A cached fix ends the request at once, without waiting for updates.
		        location = locationManager.getLastKnownLocation(provider);
		        if (location != null) 
		        {
		        	GameEvent.send(1);
		            
		            return;
		        }

		        // A listener still waiting from an earlier call gives way to this one.
		        if (locationListener != null)
		        	locationManager.removeUpdates(locationListener);
		        
		        locationListener = new LocationListener() 
		        {
		            @Override
		            public void onStatusChanged(String provider, int status, Bundle extras) 
		            {
		                Log.w("GameLocation", "Location status changed!");
		            }

		            @Override
		            public void onProviderEnabled(String provider) 
		            {
		            	
		            }

		            @Override
		            public void onProviderDisabled(String provider) 
		            {
		                Log.w("GameLocation", "Provider " + provider + " has been disabled!");
		                
		                location = null;
		                
		                GameEvent.send(1);
		            }

		            @Override
		            public void onLocationChanged(Location newLocation) 
		            {
		                Log.w("GameLocation", "Location has been changed!");
		                
		                location = newLocation;
		                // Unregistering after the first fix makes this a one-shot request.
		                locationManager.removeUpdates(locationListener);
		                
		                GameEvent.send(1);
		            }
		        };

		        // Asks for updates at least 100 ms and 1 m apart, delivered on the looper of the
		        // thread running this task, which is the activity handler's thread.
		        locationManager.requestLocationUpdates(provider, 100, 1, locationListener, Looper.myLooper());
			}
		});
	}	
	
	public static float getLatitude()
	{
		// 0 stands for no fix, and the double coordinate is narrowed to float.
		return (location == null) ? 0 : (float)location.getLatitude();
	}
	
	public static float getLongitude()
	{
		return (location == null) ? 0 : (float)location.getLongitude();
	}
}
