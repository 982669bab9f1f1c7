/*
 * Application-wide singleton that derives two byte keys from the intro message, records debug,
 * emulator and tablet flags, and counts created, started and resumed activities to drive Tapjoy,
 * location tracking and session sync. onCreate must run first: it sets the flags and keys and
 * creates the logger, which the key getters and checkPlayServices rely on. The first activity
 * created builds the LocationTracker, which the start, stop and pause callbacks then use. A
 * preference listener keeps the ads-disabled flag current.
 */
package com.solrito.turfwars;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;

import java.util.Date;
import java.util.Hashtable;

import org.json.JSONObject;

import unnamed.AppInitializer;
import unnamed.ErrorLogger;
import unnamed.LocationTracker;
import unnamed.PlayServices;
import unnamed.UserSession;

public final class TurfWarsApplication	extends Application
										implements	Application.ActivityLifecycleCallbacks,
													SharedPreferences.OnSharedPreferenceChangeListener 
{
	//class constants
	public static TurfWarsApplication 	instance		= null;
	/**
	 * Static flags filled in onCreate; they read false until then.
	 */
	public static boolean 				debuggable		= false;
	public static boolean 				emulator		= false;
	public static boolean				tablet			= false;

	//members
	public LocationTracker				locationManager	= null;
	public FirebaseAnalytics			analytics		= null;
	public ErrorLogger 					logger 			= null;
	/**
	 * Both keys are set in onCreate and read through getKeyOneBytes and getKeyTwoBytes, which
	 * shift their characters before encoding.
	 */
	public String						keyOne 			= null;
	public String						keyTwo 			= null;
	public boolean						tapjoyConnected	= false;
	public boolean						newsEnabled		= false;
	public boolean						adsDisabled		= false;

	/**
	 * Activity counters: a callback acts only when a counter moves between zero and one, marking
	 * the first activity to appear or the last to leave.
	 */
	public int			createdCount = 0;
	public int			startedCount = 0;
	public int			resumedCount = 0;
	public final Date	createdAt    = new Date();

	
	//Constructors				
	public TurfWarsApplication()
	{
		// Set in the constructor, before onCreate, so getInstance works as soon as the object
		// exists, though resources need the base context attached first.
		instance  	 	= this;

	} //end TurfWarsApplication


	//Methods: 
    @Override
    public void attachBaseContext(Context base)
    {
	    super.attachBaseContext(base);

    } //end attachBaseContext


	/**
	 * Adds 8 to each of the 16 characters of keyOne (for example 'a' (97) becomes 'i' (105)) and
	 * encodes the result as UTF-8. A null key makes the StringBuilder constructor throw, so the
	 * method logs it and returns null.
	 */
	public byte[] getKeyOneBytes()
	{
		try
		{
			String 		key    = keyOne;
			StringBuilder buffer = new StringBuilder(key);
	
			//shift the first 16 characters
			for(char ii = 0; ii < 16; ii++)
			{
				buffer.setCharAt(ii, (char)(buffer.charAt(ii)+8));
			}

		    return buffer.toString().getBytes("UTF-8");
		}
		catch(Exception e)
		{
			logger.logException(e);
			return null;
		}
	}

	/**
	 * Same scheme as getKeyOneBytes, but shifts all 32 characters of keyTwo by 5.
	 */
	public byte[] getKeyTwoBytes()
	{
		try
		{
			String 		key    = keyTwo;
			StringBuilder buffer = new StringBuilder(key);
	
			//shift the first 32 characters
			for(char ii = 0; ii < 32; ii++)
			{
				buffer.setCharAt(ii, (char)(buffer.charAt(ii)+5));
			}

		    return buffer.toString().getBytes("UTF-8");
		}
		catch(Exception e)
		{
			logger.logException(e);
			return null;
		}
	}

	// Returns the single instance of this class.
	public static TurfWarsApplication getInstance() 
	{
		return instance;
	}

	// Returns the application resources
	public static Resources getAppResources() 
	{
		// Throws NullPointerException if no instance has been constructed yet.
		return instance.getResources();
	}

	public static boolean isDebuggable()
	{
		return debuggable;
	}

	public static boolean isEmulator()
	{
		return emulator;
	}

	public static boolean isTablet()
	{
		return tablet;
	}

    public FirebaseAnalytics getAnalytics() 
    { 
    	return analytics; 
    }

    public LocationTracker getLocationManager()
    {
    	return locationManager;
    }
    
    public boolean isNewsEnabled()
    {
    	return newsEnabled;
    }

    public boolean isAdsDisabled()
    {
    	return adsDisabled;
    }

    public boolean isTapjoyConnected()
    { 
    	return tapjoyConnected; 
    }
    
    public boolean checkPlayServices()
    {
	    // Google Play Services
		PlayServices gps 	   = PlayServices.getInstance();
		int          resultCode= gps.checkAvailability(TurfWarsApplication.getInstance().getApplicationContext());

		//0 is success
		if(resultCode != 0)
		{
		    //10 (developer error) and 11 (license check failed) cannot be recovered from
		    boolean nonRecoverable =	resultCode == 10 ||
		    							resultCode == 11;

		    // Codes 10 and 11 are logged as exceptions. Every nonzero code, recoverable or not,
		    // still shows the dialog and returns false.
		    if(nonRecoverable)
		    {
			    //report this as an exception
			    logger.logException(new Exception("NON-Recoverable Google Play resultCode: " + resultCode));
		    }

		    //show the recovery dialog to the user
		    gps.getErrorDialog(MainActivity.getInstance(), resultCode, 9000).show();
		    // The error dialog is attached to MainActivity with request code 9000, so MainActivity
		    // must exist when availability fails.
		    return false;					
    	}
    	else
    	{
	    	return true;
    	}
    }

    /**
     * The JSON payload is not read. Any update only asks the location tracker to resend pending
     * data, so it needs an activity to have been created first.
     */
    public void handleJsonUpdate(JSONObject jsonData)
    {
        locationManager.retrySendIfPending();
    }
	
	//OVERRIDES:
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		// Checks the manifest's debuggable bit in the application flags.
		debuggable = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
	
		// Only a debuggable build whose device model contains "google_sdk" counts as an emulator.
		emulator 	   = (debuggable && Build.MODEL.contains("google_sdk"));
		// A 600dp threshold on the smaller screen side: a 360dp phone gives false and an 800dp
		// tablet gives true.
		tablet         = (getResources().getConfiguration().smallestScreenWidthDp >= 600);
		
		//keys are taken from slices of the intro message
		keyOne = ((String)getResources().getString(R.string.intro_message)).substring(64, 80);
		// keyOne takes characters 64 to 79 (16 chars) and keyTwo takes 19 to 50 (32 chars),
		// matching the loop counts in the getters. The intro message must therefore be at least 80
		// characters long, or onCreate throws.
		keyTwo = ((String)getResources().getString(R.string.intro_message)).substring(19, 51);
		
		if(debuggable)
		{
			 StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
		     .detectDiskReads()
		     .detectDiskWrites()
		     .detectAll()
		     .penaltyLog()
		     .build());

		    // In debug builds, penaltyDeath kills the process on any leaked SQLite or closeable
		    // object.
		    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
		        .detectLeakedSqlLiteObjects()
		        .detectLeakedClosableObjects()
		        .penaltyLog()
		        .penaltyDeath()
		        .build());
		}

		//attach this application to receive activity lifecycle callbacks 
		registerActivityLifecycleCallbacks(this);
		// Registered so that onSharedPreferenceChanged can update adsDisabled while the app runs.
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
		
	    analytics = FirebaseAnalytics.getInstance(this);

		logger = ErrorLogger.getInstance();

		// Runs after the logger and analytics exist, so initialization code can use them through
		// the instance.
		AppInitializer.initialize(this);
		
	} //end onCreate()

    @Override
    public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
    
	    // Any IllegalStateException raised while logging is swallowed, so a trim callback never
	    // crashes the app.
	    try
	    {
	    	String st = "Trimmed memory: level " + level;
        	logger.logMessage(st);
        }
	    catch(IllegalStateException ise)
	    {
	    }
    }

	/**
	 * createdCount++ == 0 compares before incrementing, so only the first activity created reads
	 * preferences, connects Tapjoy and builds the tracker.
	 */
	@Override
	public void onActivityCreated(Activity act, Bundle savedInstance) 
	{
		//first activity created: read preferences, connect Tapjoy and create the location tracker
		if(createdCount++ == 0)
		{
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			newsEnabled = settings.getBoolean("pref_rtnews", true);
			adsDisabled = settings.getBoolean("pref_ads_disabled", false);
			if(!adsDisabled)
			{
				Hashtable<String, Object> data = new Hashtable<>();
				if(debuggable)
				{
					data.put("TJC_OPTION_ENABLE_LOGGING", "true");
					Tapjoy.setDebugEnabled(true);
				}

				data.put("TJC_OPTION_DISABLE_ADVERTISING_ID_CHECK", Boolean.TRUE);
				data.put("TJC_OPTION_ALLOW_LEGACY_ID_FALLBACK", Boolean.TRUE);
				// The connect runs asynchronously; tapjoyConnected stays false until
				// onConnectSuccess fires, so an early onActivityStarted skips
				// Tapjoy.onActivityStart.
				Tapjoy.connect(this, "YOUR_TAPJOY_SDK_KEY", data, new TJConnectListener() 
				{
					@Override
					public void onConnectSuccess() 
					{
						tapjoyConnected = true;
	    				// The user ID is set only for a positive player id, so 0 or a negative
	    				// value leaves Tapjoy without one.
	    				long playerId = UserSession.getInstance().playerEnid;
	    				if(playerId > 0)
	    				{
	    					Tapjoy.setUserID(Long.toString(playerId));
	    				}

					}

					@Override
					public void onConnectFailure() 
					{
						tapjoyConnected = false;
					}
				});
					
			}				
	    	// Created in every case, whatever the ads setting, because the start, stop and pause
	    	// callbacks call it without a null check.
	    	locationManager	= new LocationTracker(this);
		}
	}

	@Override
	public void onActivityDestroyed(Activity act) 
	{
		// Decrementing back to zero lets the next created activity run the first-activity setup
		// again.
		createdCount--;
	}

	@Override
	public void onActivityPaused(Activity act) 
	{
		//last resumed activity paused
		if (--resumedCount == 0)
		{
			// When the count drops to zero, no activity is in the foreground, and a location
			// request is made at that point.
			locationManager.requestLocation();
		}
	}

	@Override
	public void onActivityResumed(Activity act) 
	{
		resumedCount++;
	}

	@Override
	public void onActivitySaveInstanceState(Activity act, Bundle instance) 
	{
	}

	@Override
	public void onActivityStarted(Activity act) 
	{
		// Only the transition from zero to one started activities syncs the session identity and
		// starts location work.
		if(startedCount++ == 0)
		{
			UserSession.getInstance().syncUserIdentity();

			//first activity to move to face 
			if (tapjoyConnected) 
			{
				Tapjoy.onActivityStart(act);
			}

			//start location updates
			locationManager.collectFakeGpsState(this);
			// A stored value of -1, the default, means the map tutorial has not run yet, and
			// location is not requested on start.
			if(PreferenceManager.getDefaultSharedPreferences(this).getInt("map_tutorial_shown", -1) != -1)
			{
				//if the tutorial has already run, then try getting a location immediately.
				Location loc = locationManager.requestLocation();
				
				String locationInfo = "GOT LOCATION ON START" + ((loc!=null)?loc.toString():"N/A");

				//don't display alerts if using runtime permissions
				if((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) && (!locationManager.isRequestingUpdates()))
				{
					//if this could not be received, then display the dialog box to enable any additional location features.
					locationManager.showLocationAlert(act);
				}
			}
		}
	}

	@Override
	public void onActivityStopped(Activity act) 
	{
		//stop location updates for final visible activity
		if(--startedCount == 0)
		{
			// Mirrors onActivityStarted: Tapjoy stop and stopping location updates happen only
			// when the last started activity stops.
			if (tapjoyConnected)
			{
				Tapjoy.onActivityStop(act);
			}

			//stop location updates
			locationManager.stopUpdates();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) 
	{
		if(key.equalsIgnoreCase("pref_ads_disabled"))
	    {
	    	// Only this key is watched, so isAdsDisabled reflects changes, while the Tapjoy
	    	// connect decision from the first activity is not revisited.
	    	adsDisabled = prefs.getBoolean("pref_ads_disabled", false);
	    }
	}

}
