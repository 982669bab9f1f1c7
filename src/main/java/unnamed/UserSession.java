/*
 * Manages the player's login session through one lazily created, shared instance. A check-in
 * builds a JSON payload from device properties and stored prefs, encrypts it and posts it. It then
 * decrypts the response, updates session and account fields, and reports the outcome to listeners
 * as AuthEvent objects through Observable. Player credentials and the install id are kept in an
 * encrypted private file: saveUserPrefs writes it and loadUserPrefs reads it back at the next
 * check-in. sessionState guards the flow: ssChecking blocks a second check-in, and any failure
 * returns it to ssUnsure so the check-in can be retried. After a returning or new player checks
 * in, a license check is scheduled, and its result codes are posted back to the server.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solrito.turfwars.FCMReceiver;
import com.solrito.turfwars.TurfWarsApplication;
import com.tapjoy.Tapjoy;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.BadPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSession extends Observable implements LicenseCallback {
	/**
	 * Immutable event delivered to observers; the factory methods fill data only for success
	 * states and code and message only for FAILED, leaving the rest null or 0.
	 */
	public static class AuthEvent {
		
	    public enum LoginState{
	        BEGAN,
	        NEW_PLAYER,
	        LOGGEDIN,
	        RETURNING_PLAYER,
	        FAILED
	    }
		
	    /**
	     * The session that raised the event: the check-in callbacks pass getCurrentInstance(),
	     * while BEGAN, early failures and LOGGEDIN pass this.
	     */
	    public final UserSession owner;
	    public final LoginState state;
		public final int code;
		public final JSONObject data;
		public final String message;
		public AuthEvent(UserSession owner, LoginState state, JSONObject data, int code, String message){
			this.owner = owner;
			this.state = state;
			this.data = data;
			this.code = code;
			this.message = message;
		}
		
	    public static AuthEvent began(UserSession owner){
	        return new AuthEvent(owner, LoginState.BEGAN, null, 0, null);
	    }
	    public static AuthEvent newPlayer(UserSession owner, JSONObject data){
	        return new AuthEvent(owner, LoginState.NEW_PLAYER, data, 0, null);
	    }
	    public static AuthEvent loggedIn(UserSession owner, JSONObject data){
	        return new AuthEvent(owner, LoginState.LOGGEDIN, data, 0, null);
	    }
	    public static AuthEvent returningPlayer(UserSession owner, JSONObject data){
	        return new AuthEvent(owner, LoginState.RETURNING_PLAYER, data, 0, null);
	    }
	    /**
	     * Codes in use: 1 for local build, encrypt, decrypt or other processing errors, 2 for a
	     * response JSON error, 3 banned, 4 bad request, 5 unknown status, 6 refused, an HTTP
	     * status, or a code mapped by ApiClient for connectivity errors.
	     */
	    public static AuthEvent failed(UserSession owner, int code, String message){
	        return new AuthEvent(owner, LoginState.FAILED, null, code, message);
	    }
	}

    /**
     * Assigned only by getInstance; getCurrentInstance returns it without creating it, so it is
     * null until the first getInstance call.
     */
    public static UserSession instance;

    // key value
    public static final byte[] secretKeyBytes = new byte[]{
    	0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0
	 };

	/**
	 * reset() runs first so that sessionState and accountStatus have values before anything reads
	 * them; userId and playerSecret start as placeholder text until stored prefs or a server
	 * response replace them.
	 */
	public UserSession() {
		reset();
		long now = System.currentTimeMillis();          
        pendingAds = new ArrayList<JSONObject>();
        
        userId = "newuser";
        playerSecret = "ap here to begin ";
        String deviceCode = Build.PRODUCT + ":" + Build.MANUFACTURER + ":" + Build.MODEL + ":" + Build.DEVICE + ":" + Build.BRAND;

	    TurfWarsApplication app = TurfWarsApplication.getInstance();
		PackageInfo packageInfo;
		try {
			packageInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
			deviceInfo = new DeviceInfo(packageInfo);
		} catch (PackageManager.NameNotFoundException e) {
			logger.logException(e);
			// Rethrown unchecked so the session is never built without DeviceInfo; deviceInfo is
			// final and the check-in payload depends on it.
			throw new RuntimeException("Device Error \u2013 please contact Support.");
		}

	}

	public static UserSession getCurrentInstance(){
		return instance;
	}
	
	/**
	 * Creates the session on the first call only; every later call returns that same object.
	 */
	public static UserSession getInstance(){
		if(instance == null){
			instance = new UserSession();
		}
		return UserSession.instance;
	}
	
	/**
	 * Assigned by initLicenseChecker and set back to null by each license callback once a result
	 * arrives.
	 */
	public LicenseChecker licenseChecker;

	/**
	 * Filled from server user data in applyUserData; a value of 0 there makes applyUserData stop
	 * early.
	 */
	public long playerEnid;
	/**
	 * Filled from the player_enid stored in prefs during check-in; getSupportUrl sends it when
	 * positive and falls back to the device id otherwise.
	 */
	public long playerId;
	/**
	 * Wall-clock milliseconds of the last check-in that decoded without error; 0 means none yet,
	 * which makes needsReauth return true.
	 */
	public long lastActivityTime = 0;
	public AccountStatus accountStatus;
	public SessionState sessionState;
	public String userId;
	public String playerSecret;
	/**
	 * Set on each check-in; while it is null, saveUserPrefs writes no install id.
	 */
	public String installUuid;
	/**
	 * The "cfg" object from the last check-in response; it keeps its previous value when a
	 * response has none.
	 */
	public JSONObject cachedConfig;
    /**
     * Filled from the "iappr" array in the check-in user data; elements that are not JSON objects
     * are added as null.
     */
    public ArrayList<JSONObject> pendingAds;
    public final DeviceInfo deviceInfo;
    /**
     * Null unless the last applied user data carried a "gf_ad_status" greater than 1.
     */
    public Date adStatusDate = null;
    public ErrorLogger logger = ErrorLogger.getInstance();

	/**
	 * Each notification passes an AuthEvent as the argument of the observer's update().
	 */
	public void addListener(Observer observer) {
		addObserver(observer);
	}
	
    /**
     * Decodes the embedded Base64 text as UTF-8, then lowers every character by 4 code units to
     * produce the key given to LicenseChecker; returns null only when UTF-8 is reported as
     * unsupported.
     */
    public final String getLicenseKey() {
        try {
            StringBuilder sb = new StringBuilder(new String(
            Base64.decode("UU1NRk1uRVJGa291bG9tSz17NEZFVUlKRUVTR0VVPEVRTU1GR2tPR0VVSUVtVVx9aVtzRnBNdztvZUU7dH1wUjplfXR3L2h3NX1FU09KSmdUO3twWnxaRV1uM1Jzfnx+a2lOSXhNen04NmhdO1V1c013Nk5LV3VJa1h7eX1qbkt0d1d8aWxWXGtSN2tJbkdqTXlWcGdsNkk6eG1nezVlR29mXFt1XlNHdnhOTjxeWHtpeXF9bl1KbVI8d0lSXlZ7a2hYUEk0eDVRTH5sdVRKXnxUL1FpaXxyfTk4XWlucXpGTW97dlJwWTZZcVw5ckVIeVNdTjZ3a2ZUM3FYa2lwRXBJR3JlOlx3UHxOeWtvNDQ8L3FeUDpzLzxMSlVuSUlTUFplNE95O0ZpbktleFg4NUxSSzhWdnZlUDQvNVlIcFM3eW5LTVJIaFtOcXd1VEx2XV1QUzV6S3NpbEhad2x+cH1KUlRWeD1+anprO104ZzM6dzRIdXdHc2g8bG1cdHBQZXtNSEVVRUY=",
            0), "UTF-8"));
            for (int i = 0; i < sb.length(); i++) {
                sb.setCharAt(i, (char) (sb.charAt(i) - 4));
            }

            return sb.toString();
        } catch (UnsupportedEncodingException e) {
            logger.logException(e);
            return null;
        }
    }

	/**
	 * Acts only while a check-in is in flight: it marks the state unsure and cancels, through
	 * ApiClient, every request tagged "authmgr", which includes license reports.
	 */
	public void finishChecking(){
	    if( sessionState == SessionState.ssChecking)
	    {
	        sessionState = SessionState.ssUnsure;
	        ApiClient.getInstance().cancelAll("authmgr");
	    }
	}

    /**
     * True unless the last check-in left ssOK and happened within 30 minutes. Example: ssOK with
     * activity 31 minutes ago gives 1,860,000 ms > 1,800,000, so true; 10 minutes ago gives false.
     */
    public boolean needsReauth() {
        // don't require re-auth if it has been recent (and successful)!
        String reason = "Re-auth? SYS: " + this.sessionState.toString() + ", lastActivity: " + (System.currentTimeMillis() - this.lastActivityTime) + "ms ago";
        boolean result = ((this.sessionState != SessionState.ssOK) ||
                (this.lastActivityTime == 0) ||
                ((System.currentTimeMillis() - this.lastActivityTime) > 1000 * 60 * 30));
        reason += ": " + String.valueOf(result);

        if (this.sessionState != SessionState.ssOK) {
            return true;
        }
        if (this.lastActivityTime == 0) {
            return true;
        }
        // 1000 * 60 * 30 = 1,800,000 ms; the comparison is strict, so activity exactly 30 minutes
        // old still counts as recent.
        if ((System.currentTimeMillis() - this.lastActivityTime) > 1000 * 60 * 30) {
            return true;
        }

        return false;
    }
	
	/**
	 * Only tears down the current checker; the field keeps its reference and no new check starts
	 * here.
	 */
	public void refreshLicense(){
		if(this.licenseChecker != null){
			this.licenseChecker.onDestroy();
		}
	}
	
	/**
	 * Runs one check-in: it clears the session, announces BEGAN, builds and encrypts the payload,
	 * and posts it. The result arrives later in the listeners below, and wasSuspended is sent as
	 * "bg".
	 */
	public void performCheckin(boolean wasSuspended){

        // A check-in already in flight makes this call a no-op, so at most one check-in request is
        // pending.
        if(this.sessionState == SessionState.ssChecking){
            return;
        }

        // The state is not ssChecking at this point, so the finishChecking inside reset cancels
        // nothing; reset still zeroes both player ids and sets accountStatus to uaNo before new
        // data arrives.
        reset();
        sessionState = SessionState.ssChecking;

        // Observers hear BEGAN before any payload step can fail, so every FAILED from this method
        // follows a BEGAN.
        notifyObservers(AuthEvent.began(this));

        // Generate and collect our device data
        final DeviceInfo deviceInfo = this.deviceInfo;
        if (deviceInfo == null) {
        	AuthEvent authEvent = AuthEvent.failed(this, 1, "Error accessing device properties");
            this.notifyObservers(authEvent);

            return;
        }

	    TurfWarsApplication app = TurfWarsApplication.getInstance();
        // Load user prefs if available; otherwise, we'll go through the newbie process
        final JSONObject userPrefs = loadUserPrefs(app);

        // Drop the stored push token if the prefs were written by another app version
        if (deviceInfo.versionCode != userPrefs.optInt("appversioncode")) {
            // optInt yields 0 when the key is missing, so prefs with no stored version also drop
            // these keys unless versionCode itself is 0.
            userPrefs.remove("apns_token");
            userPrefs.remove("apns_hash");
        }

        // Collect key device properties
        boolean isJailbroken = new RootDetector().isRooted();
        String macAddress = null;
        WifiManager wifiMan = (WifiManager) app.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(wifiMan != null){
            WifiInfo wifiInfo = wifiMan.getConnectionInfo();
            if(wifiInfo != null){
                macAddress = wifiInfo.getMacAddress();
            }
        }
        // Sent as "dhash"; a missing Wi-Fi service or connection info leaves it empty rather than
        // null, so put() stores an empty string.
        if(macAddress == null){
            macAddress = "";
        }
        final String timeZoneId = TimeZone.getDefault().getID();
        
    	// ANDROID_ID is used as the device id both in the payload and in the checksum string.
    	final String vid = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
    	// Seconds since the epoch; this one value feeds both "time" and the checksum, so they
    	// always agree.
    	final long time = System.currentTimeMillis() / 1000;
    	
    	  // A device with a telephony service reports "phone" unless its phone type is NONE, in
    	  // which case it reports "pad"; without the service it reports "unknown".
    	  String idiomName = "unknown";
          final TelephonyManager telephonyMgr = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
          if(telephonyMgr != null){
              idiomName = "phone";
              if(telephonyMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE){
                  idiomName = "pad";
              }
          }
        
        // Construct our payload package
        JSONObject rootDoc = new JSONObject();
        JSONObject deviceInfoObj = new JSONObject();
        JSONObject screenObj = new JSONObject();
        JSONObject appInfoObj = new JSONObject();
        // Any exception while building the payload aborts the check-in in the catch below, before
        // anything is encrypted or sent.
        try {
            // Info in deviceinfo.screen
            screenObj.put("width", deviceInfo.width);
            screenObj.put("height", deviceInfo.height);
            screenObj.put("density", deviceInfo.density);

            deviceInfoObj.put("platform", "android");
            deviceInfoObj.put("idiom", idiomName);
            deviceInfoObj.put("screen", screenObj);
            deviceInfoObj.put("manufacturer", deviceInfo.manufacturer);
            deviceInfoObj.put("osversion", deviceInfo.osVersion);
            deviceInfoObj.put("vid", vid);
            deviceInfoObj.put("aid", JSONObject.NULL);
            deviceInfoObj.put("atrk", JSONObject.NULL);
            deviceInfoObj.put("mfpid", JSONObject.NULL);
            deviceInfoObj.put("zone", timeZoneId);
            deviceInfoObj.put("dhash", macAddress);
            deviceInfoObj.put("jb", isJailbroken);
            deviceInfoObj.put("emulator", isEmulator());

            // Info in deviceinfo (payload)
            deviceInfoObj.put("gamekit", false);
            deviceInfoObj.put("dm", deviceInfo.model);
            deviceInfoObj.put("dp", deviceInfo.device);
            deviceInfoObj.put("locale", Locale.getDefault());
            // Placeholders that the stored prefs values replace below whenever the prefs are not
            // empty.
            deviceInfoObj.put("apns_token", JSONObject.NULL);
            deviceInfoObj.put("apns_hash", 0);
            deviceInfoObj.put("ads_disabled", app.isAdsDisabled());
            
            // Info in appinfo (payload)
            appInfoObj.put("appid", 1);
            appInfoObj.put("appversion", deviceInfo.versionName);

            rootDoc.put("time", time);
            rootDoc.put("start_time", app.createdAt.getTime());
            rootDoc.put("device_info", deviceInfoObj);
            rootDoc.put("install_info", appInfoObj);
            rootDoc.put("ssl",true);
            String install_uuid = null;
            
            boolean isNewPlayer = true;
            // Only non-empty prefs can mark a returning player; on a first run, or after an
            // unreadable file was deleted, isNewPlayer stays true and a new install id is
            // generated.
            if (userPrefs.length() > 0) {
            	// Prefs holding no player_enid, for example only an install id, still count as a
            	// new player.
            	isNewPlayer = !userPrefs.has("player_enid");
            	if (!isNewPlayer) {
            		
            		// The stored key is player_enid, but it fills playerId and userId here;
            		// playerEnid is set only from server user data.
            		this.playerId = userPrefs.getLong("player_enid");
            		rootDoc.put("player_enid", this.playerId);
            		this.userId = Long.toString(this.playerId);
            		// getString throws when the prefs hold player_enid but no secret, which sends
            		// control to the catch below and fails the check-in.
            		this.playerSecret = userPrefs.getString("secret");
            	}
            	
            	// optString and optLong default to "" and 0, so keys missing from the prefs
            	// replace the JSON-null defaults with empty values.
            	deviceInfoObj.put("device_id", userPrefs.optString("device_id"));
            	deviceInfoObj.put("apns_hash", userPrefs.optLong("apns_hash"));
            	deviceInfoObj.put("apns_token", userPrefs.optString("apns_token"));
            	// The null fallback applies only when the key is absent, so a stored id is sent
            	// again on every launch.
            	install_uuid = userPrefs.optString("install_uuid", null);
            }
            
            if(install_uuid == null)
            {
            	// Upper-casing with Locale.US keeps the id's case mapping independent of the
            	// device locale.
            	install_uuid = UUID.randomUUID().toString().toUpperCase(Locale.US);
            	userPrefs.put("install_uuid", install_uuid);
            }
            appInfoObj.put("install_uuid", install_uuid);
            // Kept so saveUserPrefs stores it and the next launch sends the same install id.
            this.installUuid = install_uuid;
          
            // compute checksum
            String sraw = null;
            if(!isNewPlayer)
            {
            	// Returning players hash "appid|enid|vid|time": appid 1, enid 42, vid "abc" and
            	// time 1000 give "1|42|abc|1000". New players leave the enid field empty:
            	// "1||abc|1000".
            	sraw = String.format(Locale.US, "%d|%d|%s|%d", appInfoObj.getInt("appid"), rootDoc.getLong("player_enid"), deviceInfoObj.getString("vid"), rootDoc.getLong("time"));
            }
            else
            {
            	sraw = String.format(Locale.US, "%d||%s|%d", appInfoObj.getInt("appid"), deviceInfoObj.getString("vid"), rootDoc.getLong("time"));
            }
            
            String checksumLog = "CHECKSUM: " + sraw;
            // The checksum is sent as "cs" next to the fields it was computed from.
            String checksum = CryptoUtil.computeChecksum(sraw);
            
            rootDoc.put("cs", checksum);

            // include an indicator the API can use to log whether this was a background start
            rootDoc.put("bg", wasSuspended);

        } catch (Exception e) {
        	logger.logException(e);
        	
        	// No partial payload is sent; the state lets Retry check in again.
        	sessionState = SessionState.ssUnsure;
        	AuthEvent authEvent = AuthEvent.failed(this, 1, e.getMessage());
            this.notifyObservers(authEvent);
            return;
        }

        // Convert payload to Base64
        String payload64 = null;
        try {
            // The JSON text is UTF-8 encoded, encrypted with the application's two key arrays and
            // Base64 encoded. The same scheme protects the prefs file and the support link, and in
            // reverse it reads the response "cdata".
            byte[] plainBytes = rootDoc.toString().getBytes("UTF-8");
            byte[] cipherBytes = CryptoUtil.encrypt(app.getKeyOneBytes(), app.getKeyTwoBytes(), plainBytes);
            payload64 = Base64.encodeToString(cipherBytes, Base64.DEFAULT);
        } catch (Exception e) {
        	logger.logException(e);
        	sessionState = SessionState.ssUnsure;
        	AuthEvent event = AuthEvent.failed(this, 1, e.getMessage());
            this.notifyObservers(event);
            return;
        }

        // Send the payload
        Map<String, String> payload = new HashMap<String, String>(1);
        // The encrypted payload travels as a single form field; the "authmgr" tag lets
        // finishChecking cancel the request.
        payload.put("checkin_data", payload64);
        ApiClient.getInstance().post("/api/checkin", payload, "authmgr", new Response.Listener<String>(){
					// Called when the HTTP request succeeds; the body can still report an error
					// status, which the switch below handles.
					@Override
					public void onResponse(
							String response) {
						TurfWarsApplication app = TurfWarsApplication.getInstance();
		                // Success!!

		                // Update our request status
		                URI apiEndPt;
						try {
							// Marks the API base URL as reachable; a malformed base URL is ignored
							// so it cannot stop the rest of the response handling.
							apiEndPt = new URI(ApiClient.getInstance().getBaseUrl());
							ApiClient.getInstance().markReachable(apiEndPt);
						} catch (URISyntaxException e) {
						}

		                // decrypt the response
		                CheckinResponse checkinInfo;
		                JSONObject userData = null;
		                try {
		                	// CheckinResponse provides status, message and data; "cdata" is
		                	// optional, so userData stays null when a response lacks it.
		                	checkinInfo = new CheckinResponse(response);
		                    if (checkinInfo.data.has("cdata")) {
		                        // decrypt and parse the data
		                        byte[] cipherBytes = Base64.decode(checkinInfo.data.getString("cdata"), Base64.DEFAULT);
		                        byte[] plainTxtBytes = CryptoUtil.decrypt(app.getKeyOneBytes(), app.getKeyTwoBytes(), cipherBytes);
		                        String plainTxtStr = new String(plainTxtBytes, "UTF-8");
		                        userData = new JSONObject(plainTxtStr);
		                        
		                        // Kept so that reportLicenseCode skips posting the same code back;
		                        // a missing "lcode" gives 0.
		                        UserSession.this.deviceInfo.licenseCode = userData.optInt("lcode");
		                    }

		                } catch (JSONException e) {
		        			// Each failure path sets ssUnsure, so a later performCheckin is
		        			// allowed and needsReauth returns true.
		        			UserSession.this.sessionState = SessionState.ssUnsure;
		                	
		                	AuthEvent event = AuthEvent.failed(UserSession.getCurrentInstance(), 2, e.getMessage());
		                    UserSession.this.notifyObservers(event);
		                    return;
		                } catch (BadPaddingException e) {
		        			UserSession.this.sessionState = SessionState.ssUnsure;
		                    logger.logException(e);
		                    
		                	AuthEvent event = AuthEvent.failed(UserSession.getCurrentInstance(), 1, "Unable to process response data \u2013 please contact support");
		                    UserSession.this.notifyObservers(event);
		                    return;
		                } catch (Exception e) {
		        			UserSession.this.sessionState = SessionState.ssUnsure;
			            	String msg = "EXCEPTION " + e.getClass().getName();
		                    logger.logException(e);
		                    
		                	AuthEvent event = AuthEvent.failed(UserSession.getCurrentInstance(), 1, e.getMessage());
		                    UserSession.this.notifyObservers(event);
		                    if (!TurfWarsApplication.isEmulator())
		    					TurfWarsApplication.getInstance().getAnalytics().logEvent("checkin_misc_error", null);
		                    return;
		                }

		                // Every response that decoded without error counts as activity, whatever
		                // its status; only a non-banned status 3 and the default case overwrite
		                // this state below.
		                UserSession.this.sessionState = SessionState.ssOK;
		                UserSession.this.lastActivityTime = System.currentTimeMillis();

		                // Status 1 means a returning player, 2 a new player, 3 banned or a bad
		                // request depending on the message, 4 a refusal, and anything else is
		                // reported with code 5.
		                switch(checkinInfo.status) {
			                case 1:
			                    // Applied before RETURNING_PLAYER is announced, so observers
			                    // already see the new ids and account status.
			                    UserSession.this.applyUserData(userData);
			                	
			                	AuthEvent event = AuthEvent.returningPlayer(UserSession.getCurrentInstance(), userData);
			                    UserSession.this.notifyObservers(event);
			                    // new Handler() binds to the looper of the thread running this
			                    // callback; the license check starts 7 to 17 seconds later, for
			                    // example 12,000 ms when Math.random() returns 0.5.
			                    new Handler().postDelayed(new Runnable(){
									@Override
									public void run() {
										UserSession.this.initLicenseChecker();
									}
								}, (long) (7000 + Math.random() * 10000));
			                    break;
			                case 2:
			                    // New players get uaNew and no applyUserData call, so no identity
			                    // sync or push registration happens on this path.
			                    UserSession.this.accountStatus = AccountStatus.uaNew;
			                	AuthEvent evt = AuthEvent.newPlayer(UserSession.getCurrentInstance(), userData);
			                    UserSession.this.notifyObservers(evt);

			                    // Only the exact message "New player" logs newinstall_prompt; any
			                    // other status-2 message logs "checkin".
			                    if(checkinInfo.message.compareTo("New player") == 0){
			    					if (!TurfWarsApplication.isEmulator())
			    						TurfWarsApplication.getInstance().getAnalytics().logEvent("newinstall_prompt", null);
			                    }else{
			    					if (!TurfWarsApplication.isEmulator())
			    						TurfWarsApplication.getInstance().getAnalytics().logEvent("checkin", null);
			                    }
			                    new Handler().postDelayed(new Runnable(){
									@Override
									public void run() {
										UserSession.this.initLicenseChecker();
									}
								}, (long) (7000 + Math.random() * 10000));
			                    break;
			                case 3:
			                    // A banned response leaves sessionState at ssOK and sends code 3;
			                    // any other status-3 message sets ssBadRequest and sends code 4.
			                    if(checkinInfo.message.contains("banned")){
				                	AuthEvent bannedEvent = AuthEvent.failed(UserSession.getCurrentInstance(), 3, checkinInfo.message);
				                	UserSession.this.notifyObservers(bannedEvent);
			                    }else{
				                    UserSession.this.sessionState = SessionState.ssBadRequest;
				                	AuthEvent badRequestEvent = AuthEvent.failed(UserSession.getCurrentInstance(), 4, checkinInfo.message);
				                	UserSession.this.notifyObservers(badRequestEvent);
				                	if (!TurfWarsApplication.isEmulator())
				    					TurfWarsApplication.getInstance().getAnalytics().logEvent("checkin_bad_request", null);
			                    }

			                    break;
			                case 4:
			                	// A refusal sends code 6 and leaves sessionState at ssOK.
			                	AuthEvent refusedEvent = AuthEvent.failed(UserSession.getCurrentInstance(), 6, checkinInfo.message);
			                    UserSession.this.notifyObservers(refusedEvent);
			                    break;
			                default:
				                // A null message is replaced before it is used, so this event
				                // always carries text.
				                if(checkinInfo.message == null) checkinInfo.message = "Missing or invalid message returned from server";
			                	UserSession.this.sessionState = SessionState.ssUnsure;
								if (!TurfWarsApplication.isEmulator())
			    					TurfWarsApplication.getInstance().getAnalytics().logEvent("checkin_other_error", null);

			                	AuthEvent unknownStatusEvent = AuthEvent.failed(UserSession.getCurrentInstance(), 5, checkinInfo.message);
			                    UserSession.this.notifyObservers(unknownStatusEvent);
			                    break;
		                }
						
		                // extract cfg
		                try{
		                	// getJSONObject throws when "cfg" is missing or is not an object; the
		                	// empty catch keeps the previous cachedConfig.
		                	UserSession.this.cachedConfig = checkinInfo.data.getJSONObject("cfg");
		                }catch(JSONException e){
		    				
		                }
		                // save the preferences
		                if(userData != null) {
		                	try{
		                		// Prefs are saved for any status whenever the response carried
		                		// "cdata"; a save failure is logged and the steps below still run.
		                		UserSession.this.saveUserPrefs(userData, app.getApplicationContext());
		                	}catch(Exception e){
		    					logger.logException(e);
		                	}

			                JSONArray frPrompts;
			    			frPrompts = userData.optJSONArray("iappr");
			    			if (frPrompts != null) {
			                    // The list is cleared only when the array is present, so a
			                    // response without "iappr" keeps the previous entries.
			                    UserSession.this.pendingAds.clear();
			    				for (short i = 0; i < frPrompts.length(); i++) {
			                        UserSession.this.pendingAds.add(frPrompts.optJSONObject(i));
			                    }
			                }

		                }
		                // Logged for every response that reached the switch, failure statuses
		                // included.
		                if (!TurfWarsApplication.isEmulator())
		    				TurfWarsApplication.getInstance().getAnalytics().logEvent("checkin", null);
					}
				}, new Response.ErrorListener(){
					// Called for transport or HTTP failures; the state becomes ssUnsure so the
					// check-in can be retried.
					@Override
					public void onErrorResponse(VolleyError err) {
						// Our request failed

		                // Update our request status
			        	UserSession.this.sessionState = SessionState.ssUnsure;

		                // When an HTTP response exists, its status becomes the event code, for
		                // example 500; otherwise ApiClient maps the error to a code below.
		                if (err.networkResponse != null) {
		                    String msg = "ERR: " + err.toString();
		                    msg = "GOT FAILURE: " + err.networkResponse.statusCode + ":" + err.getMessage();
		                    // It was an HTTP issue of some sort, e.g. bad request, server error...
		                    
		                	AuthEvent event = AuthEvent.failed(UserSession.getCurrentInstance(), err.networkResponse.statusCode, err.getMessage());
		                    UserSession.this.notifyObservers(event);	
		                    return;
		                }

		                // connectivity problem
		                int code = ApiClient.getErrorCode(err);
		                AuthEvent event = AuthEvent.failed(UserSession.getCurrentInstance(), code, err.getMessage());
		                UserSession.this.notifyObservers(event);
					}});
	}
	
	/**
	 * A snapshot of package version, build properties and screen size, taken once in the session
	 * constructor; only licenseCode changes later, and it starts at -1 until a check-in sets it.
	 */
	public static class DeviceInfo {
		public int licenseCode = -1;
		public final int versionCode, width, height;
		public final float density;
		public final String versionName, osVersion, userAgent, model, device, manufacturer;
		public DeviceInfo(PackageInfo packageInfo)
	    {
		    TurfWarsApplication app = TurfWarsApplication.getInstance();
		    this.versionCode = packageInfo.versionCode;
		    this.versionName = packageInfo.versionName;
		    this.model = Build.MODEL; //model
		    this.device = Build.DEVICE;
		    this.manufacturer = Build.MANUFACTURER;
		    this.osVersion = Build.VERSION.RELEASE; //OS version
		    this.userAgent = "TurfWars v" + packageInfo.versionName + " " + this.manufacturer + ":" + this.model + " Android" + this.osVersion;

		    // Collect key info: screen resolution
		    Configuration config = app.getResources().getConfiguration();
		    DisplayMetrics metrics = app.getResources().getDisplayMetrics();
		    this.density = metrics.density;
		    // Sizes are in density-independent units: pixels are divided by density and rounded,
		    // so 1080 px at density 3.0 gives 360.
		    int width = Math.round(metrics.widthPixels / this.density);
		    int height = Math.round(metrics.heightPixels / metrics.density);

		    // Landscape swaps the two values so they always describe portrait orientation:
		    // 2340x1080 px at 3.0 in landscape gives width 360 and height 780.
		    if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
		        // swap W x H
		        this.width = height;
		        this.height = width;
		    } else {
		        this.width = width;
		        this.height = height;
		    }
	    }
	}

	/**
	 * Applies server user data: it sets ids, secret and uaYes, syncs identity, hands the data to
	 * the application, registers the push token and sets the ad date. A missing or zero
	 * player_enid is logged, leaves playerEnid at 0 and changes nothing else.
	 */
	public final void applyUserData(JSONObject userData){
		this.playerEnid = userData.optLong("player_enid");
		if(this.playerEnid == 0){
			logger.logException(new IllegalArgumentException("Attempted to set Player enid of 0"));
			return;
		}
		this.accountStatus = AccountStatus.uaYes;
		this.userId = Long.toString(this.playerEnid);
		this.playerSecret = userData.optString("secret");
		// syncUserIdentity and registerPushToken both act only when accountStatus is uaYes, so
		// they must run after it is set above.
		syncUserIdentity();

		TurfWarsApplication.getInstance().handleJsonUpdate(userData);

        final String firebaseToken = FCMReceiver.getSavedToken(TurfWarsApplication.getInstance());
        registerPushToken(firebaseToken);
		
		// The value is seconds since the epoch and is multiplied by 1000 for Date; 86400 gives a
		// Date one day after the epoch, while values of 1 or less clear it.
		long adNumber = userData.optLong("gf_ad_status", 0);
		if(adNumber > 1){
			this.adStatusDate = new Date(adNumber * 1000);
		}else{
            this.adStatusDate = null;
        }
	}
	
	/**
	 * Applies and saves the user data, then announces LOGGEDIN; unlike a check-in, it leaves
	 * sessionState and lastActivityTime unchanged.
	 */
	public void handleLogin(JSONObject userData){
		applyUserData(userData);

        final TurfWarsApplication app = TurfWarsApplication.getInstance();
        saveUserPrefs(userData, app.getApplicationContext());
		
        AuthEvent event = AuthEvent.loggedIn(this, userData);
        notifyObservers(event);
	}
    /**
     * Rewrites the whole prefs file with only the listed keys from userData, plus the install id
     * of the check-in. A null userData is ignored, and failures are logged, not thrown.
     */
    public void saveUserPrefs(JSONObject userData, Context context) {
        if(userData == null)return;
    	TurfWarsApplication app = TurfWarsApplication.getInstance();
        try {
            JSONObject userPrefs = new JSONObject();
            // The stored version lets performCheckin drop the stored push fields after the app
            // version changes.
            userPrefs.put("appversioncode", this.deviceInfo.versionCode);

            if (userData.has("player_enid")) {
            	userPrefs.put("player_enid", userData.getLong("player_enid"));
            }
            if (userData.has("secret")) {
            	userPrefs.put("secret", userData.getString("secret"));
            }

            if (userData.has("device_id")) {
            	userPrefs.put("device_id", userData.optString("device_id"));
            }

            if (userData.has("apns_token")) {
                userPrefs.put("apns_token", userData.getString("apns_token"));
            }
            if (userData.has("apns_hash")) {
            	userPrefs.put("apns_hash", userData.getLong("apns_hash"));
            }
            if (this.installUuid != null) {
            	userPrefs.put("install_uuid", this.installUuid);
            }

            // save them back securely
            String jsonStr = userPrefs.toString();
            byte[] userPrefsBytes = jsonStr.getBytes("UTF-8");
            // Uses the same encryption as the check-in payload; the bytes are stored Base64
            // encoded so that loadUserPrefs can read the file as text.
            byte[] encrypted = CryptoUtil.encrypt(app.getKeyOneBytes(), app.getKeyTwoBytes(), userPrefsBytes);
            byte[] encBase64 = Base64.encode(encrypted, Base64.DEFAULT);

            // MODE_PRIVATE overwrites any existing file, so keys not written above are gone after
            // this save.
            FileOutputStream output = app.getApplicationContext().openFileOutput("userPrefs", Context.MODE_PRIVATE);
            output.write(encBase64);
            output.close();

        } catch (Exception e) {
        	logger.logException(e);
        }
    }

	/**
	 * Every license callback drops the checker and reports its reason; only onLicenseRetry sends
	 * the report with err set to true.
	 */
	@Override
	public void onLicenseRejected(int reason) {
		this.licenseChecker = null;
	    reportLicenseCode(reason, false);
	}

	@Override
	public void onLicenseRetry(int reason) {
		this.licenseChecker = null;
	    reportLicenseCode(reason, true);
	}

	@Override
	public void onLicenseError(int reason) {
		this.licenseChecker = null;
		reportLicenseCode(reason, false);
	}
	
	/**
	 * Builds a checker from the package name and an id made of ANDROID_ID plus manufacturer and
	 * device, then starts the check with this session receiving the callbacks.
	 */
	public final void initLicenseChecker(){
		TurfWarsApplication app = TurfWarsApplication.getInstance();
		String appVendorId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) + this.deviceInfo.manufacturer + this.deviceInfo.device;

		this.licenseChecker = new LicenseChecker(app, new ValidatorWrapper(app, new LicenseParams(UserSession.secretKeyBytes, app.getPackageName(), appVendorId)), getLicenseKey());
		licenseChecker.checkAccess(this);
	}

	/**
	 * Reads and decrypts the prefs file and returns its JSON, or an empty object when the file is
	 * absent. After an IOException the file is kept; a file that is too large or fails to decode,
	 * decrypt or parse is deleted.
	 */
	public JSONObject loadUserPrefs(Context context) {
		JSONObject ret = new JSONObject();
    	TurfWarsApplication app = TurfWarsApplication.getInstance();
		
        try {

            FileInputStream input = context.openFileInput("userPrefs");
            StringBuilder sb = new StringBuilder("");

            byte[] readBuffer = new byte[2048];
            int numRead = 0, totalRead = 0;
            while(true) {
                numRead = input.read(readBuffer, 0, 2048);
                // read returns -1 at end of file, which ends the loop normally.
                if(numRead == -1)  break;
                totalRead += numRead;
                // Decoding chunk by chunk works because saveUserPrefs writes only ASCII Base64
                // text.
                sb.append(new String(readBuffer, 0, numRead, "UTF-8"));

                // The limit is checked after each append, so the first read that takes the total
                // past 32,768 bytes throws; with full 2,048-byte reads that is the 17th read, at
                // 34,816 bytes.
                if(totalRead > 1024 * 32) {
                	throw new Exception("Exceeded max user prefs file size");
                }
            }
            input.close();

            // sb contains our string now--decrypt it and parse as JSON
            byte[] encBase64 = sb.toString().getBytes();
            byte[] encrypted = Base64.decode(encBase64, Base64.DEFAULT);
            byte[] userPrefsBytes = CryptoUtil.decrypt(app.getKeyOneBytes(), app.getKeyTwoBytes(), encrypted);
            ret = new JSONObject(new String(userPrefsBytes, "UTF-8"));

        } catch(FileNotFoundException fe) {
        } catch(IOException ioe) {
            logger.logException(ioe);
        } catch (Exception e) {
            // Any failure other than a missing file or an IOException ends up here, and the caller
            // receives the empty object.
            logger.logException(e);

            // clear the file to be safe
            app.deleteFile("userPrefs");
        }
        return ret;
	}

    public String getMarketUrl() {
        return "market://details?id=" + TurfWarsApplication.getInstance().getPackageName();
    }

    public String getConnectionCheckUrl() {
        return ApiClient.getInstance().getBaseUrl() + "/conncheck/android";
    }
    
    public Date getAdStatusDate(){
    	return this.adStatusDate;
    }
    
    public String getUserId() {
    	return this.userId;
    }

	/**
	 * The result ends with "&", ready for another query parameter to follow.
	 */
	public String getEncodedSecret() {
		return Uri.encode(this.playerSecret) + "&";
	}
	
    /**
     * Builds a support link carrying encrypted identity data: player_enid when playerId is
     * positive, otherwise ANDROID_ID with null ad ids; returns null if building or encrypting
     * fails.
     */
    public String getSupportUrl() {
        // build the sign-in payload
    	TurfWarsApplication app = TurfWarsApplication.getInstance();
        JSONObject payload = new JSONObject();
        try {
        	if(this.playerId > 0){
        		payload.put("player_enid", this.playerId);
        	}else{
        		final String vid = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
	            payload.put("vid", vid);
	            payload.put("mfpid", JSONObject.NULL);
	            payload.put("aid", JSONObject.NULL);
        	}

           	byte[] plainBytes = payload.toString().getBytes("UTF-8");
            byte[] cipherBytes = CryptoUtil.encrypt(app.getKeyOneBytes(), app.getKeyTwoBytes(), plainBytes);
            String payload64 = Base64.encodeToString(cipherBytes, Base64.DEFAULT);

           	// Uri.encode escapes the Base64 characters '+', '/', '=' and the line breaks that
           	// DEFAULT inserts, so the value fits in a query string.
           	return ApiClient.getInstance().getBaseUrl() + "/support/?si=" + Uri.encode(payload64);
        }catch (Exception e) {
        	logger.logException(e);
        }

    	return null;
    }
	
	/**
	 * Matches known emulator markers in the fingerprint, model, manufacturer, brand, product,
	 * device and hardware strings; any single match returns true, and the result is sent as
	 * "emulator".
	 */
	public final boolean isEmulator()
	{
		return Build.FINGERPRINT.startsWith("generic")
	            || Build.FINGERPRINT.startsWith("unknown")
	            || Build.MODEL.contains("google_sdk")
	            || Build.MODEL.contains("Emulator")
	            || Build.MODEL.contains("Android SDK built for x86")
	            || Build.MANUFACTURER.contains("Genymotion")
	            || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
	            || "google_sdk".equals(Build.PRODUCT)
	            || Build.PRODUCT.contains("vbox86p")
	            || Build.DEVICE.contains("vbox86p")
	            || Build.HARDWARE.contains("vbox86");
	}
	
	/**
	 * Posts the license result with no response listeners under the "authmgr" tag, so
	 * finishChecking can cancel it as well; "err" carries the retry flag.
	 */
	public final void reportLicenseCode(int lcode, boolean retry){

		if (lcode == this.deviceInfo.licenseCode)	return;	// same code the server sent at check-in
		Map<String, String> payload = new HashMap<String, String>(2);
		payload.put("code", Integer.toString(lcode));
		payload.put("err", Boolean.toString(retry));
		ApiClient.getInstance().post("/api/lcns", payload, "authmgr", null, null);
	}
	
	/**
	 * Cancels an in-flight check-in first, then returns the session to unsure and not logged in
	 * with both ids zeroed; userId, playerSecret and cached data are kept.
	 */
	public void reset(){
        finishChecking();
        sessionState = SessionState.ssUnsure;
		accountStatus = AccountStatus.uaNo;
		playerEnid = 0;
		playerId = 0;
	}
	
	/**
	 * Sends the token only for a logged-in account (uaYes), under the tag "FCMDM".
	 */
	public void registerPushToken(String deviceToken){
		if (this.accountStatus == AccountStatus.uaYes) {
            String msg = "FCM SENDING '" + deviceToken + "' TO SERVER!!";

            // Push the device to the server
            HashMap<String, String> payload = new HashMap<String, String>(1);
            payload.put("dtoken", deviceToken);

            ApiClient.getInstance().post("/api/push/register", payload, "FCMDM", null, null);
		}

	}
	
	/**
	 * Passes the player enid as user id to Tapjoy when it is connected, to analytics when not on
	 * an emulator, and to the error logger; does nothing unless accountStatus is uaYes.
	 */
	public void syncUserIdentity(){
		if (this.accountStatus != AccountStatus.uaYes) {
            return;
        }

        String identId = Long.toString(this.playerEnid);

        TurfWarsApplication app = TurfWarsApplication.getInstance();
        if (app.isTapjoyConnected()) {
            Tapjoy.setUserID(identId);
        }

		if (!TurfWarsApplication.isEmulator())
		    app.getAnalytics().setUserId(identId);

        ErrorLogger.getInstance().setUserId(identId);
	}
	
	/**
	 * Always reports a change, matching notifyObservers below, which sets the flag before every
	 * delivery.
	 */
	@Override
	public boolean hasChanged() {
		return true;
	}

	/**
	 * Observable.notifyObservers reads its own changed flag, not hasChanged(), so the flag is set
	 * before every delivery.
	 */
	@Override
	public void notifyObservers(Object arg) {
		setChanged();
		super.notifyObservers(arg);
	}
}
