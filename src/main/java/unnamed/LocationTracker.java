/*
 * Tracks the device location through the network and GPS providers of LocationManager, keeps the
 * last ten fixes, tells observers of each new fix and posts the buffered fixes, encrypted, to the
 * server along with mock-location indicators. requestLocation registers this object as listener
 * and reschedules itself every 1800000 ms, that is 30 minutes. Each fix passes through
 * updateLocation, which buffers it, notifies observers and either sends at once or delays the send
 * by ten seconds. Sends wait for a logged-in account; retrySendIfPending replays a refused send,
 * and onResponse drops the fixes a successful send carried.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Base64;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solrito.turfwars.MainActivity;
import com.solrito.turfwars.R;
import com.solrito.turfwars.TurfWarsApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationTracker extends Service implements LocationListener, Response.Listener<String>, Response.ErrorListener  {

    /**
     * Null when getSystemService threw in the constructor; requestLocation then returns null
     * without doing anything.
     */
    public LocationManager locationManager;
    /**
     * Refreshed on each requestLocation from the provider state and, on newer systems, overwritten
     * by the fine-permission check.
     */
    public boolean gpsEnabled = false;
    public boolean networkEnabled = false;

    /**
     * Set when listeners are registered and cleared when a provider reports it is out of service
     * or unavailable.
     */
    public boolean requestingUpdates = false;
    /**
     * Set when a send was refused because the account was not logged in; retrySendIfPending sends
     * again while it is set.
     */
    public boolean sendPending = false;
    /**
     * Guards requestLocation from registering twice: while true, it returns the cached
     * lastLocation. Failure paths, stopUpdates and an unavailable provider clear it.
     */
    public boolean locationRequestActive = false;


    /**
     * Checked one by one by collectFakeGpsState; the installed matches are sent in the
     * "faking_apps" array.
     */
    public static final String[] fakeGpsPackages = {
            "com.lexa.fakegps",
            "com.lexa.fakegpsdonate",
            "com.incorporateapps.fakegps.fre",
            "com.Fake_GPS_Location_209074",
            "fr.dvilleneuve.lockito",
            "es.excellentapps.fakegpsgo",
            "com.blogspot.newapphorizons.fakegps",
            "com.fly.gps",
            "com.fakegps.mock",
            "com.evezzon.fakegps",
            "com.lkr.fakelocation"
    };

    public ArrayList<String> fakeAppsFound;
    public Location lastLocation;
    public Date lastLocationTime;
    /**
     * Null until the first send; updateLocation compares it with the current time to hold sends at
     * least ten seconds apart.
     */
    public Date lastSendTime = null;


    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the tracker must
     * be built on a thread that has one.
     */
    public final Handler handler = new Handler();
    /**
     * Sends with finished set to false; sendLocationData cancels every pending post of it first,
     * so one delayed send replaces any earlier ones.
     */
    public final Runnable sendTimeoutRunnable = new Runnable(){
        @Override
        public void run(){ sendLocationData(false);  }
    };
    public final Runnable periodicRunnable = new Runnable(){
        @Override
        public void run() {
            try {
                requestLocation();
            } finally {
                // The finally block reschedules even when requestLocation throws, and removing
                // first keeps at most one periodic run pending.
                handler.removeCallbacks(periodicRunnable);
                handler.postDelayed(periodicRunnable, 1800000);
            }
        }
    };

    public boolean mockLocationEnabled = false;
    public boolean mockLocationPresent = false;

    public ErrorLogger log = ErrorLogger.getInstance();

    /**
     * Holds at most ten fixes, oldest first. A successful server response removes the fixes that
     * its send carried.
     */
    public Stack<Location> recentLocations = new Stack<Location>();
    /**
     * The fixes of the last send, which its success removes from recentLocations.
     */
    public List<Location> sentLocations = new ArrayList<Location>();

    /**
     * setChanged is protected in Observable, so this subclass exposes it; notifyObservers only
     * notifies after it is called and then clears the flag. The Location argument is unused.
     */
    public static final class LocationObservable extends Observable {
        public void markChanged(Location l) { setChanged(); }
    }

    /**
     * Counts installed packages other than this app that request the mock-location permission, and
     * returns true if there is at least one. A package that vanishes mid-scan is skipped; other
     * exceptions are logged and the scan goes on.
     */
    public static boolean hasFakeLocationApps(Context context) {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        int countPermissions= 0;
        for (ApplicationInfo pack:apps) {
            try {
                PackageInfo pi = pm.getPackageInfo(pack.packageName,PackageManager.GET_PERMISSIONS);
                // Search for all other apps which have ACCESS_MOCK_LOCATION permission
                if (pi.requestedPermissions!=null)
                    for (String p :pi.requestedPermissions)
                        if (p.equals("android.permission.ACCESS_MOCK_LOCATION") && !pack.packageName.equals(context.getPackageName()))
                            countPermissions++;
            } catch (PackageManager.NameNotFoundException e) {
                // Try next package
            }
            catch (Exception e) {
                ErrorLogger.getInstance().logException(e);
                String s = "Got exception " + e.getMessage();

            }
        }
        if (countPermissions > 0)
            return true;
        return false;
    }

    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // A NameNotFoundException from this lookup is how an absent package is detected.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isMockLocationEnabled(Context context) {
        String mockStatus = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ALLOW_MOCK_LOCATION);
        // Only the exact value "0" counts as disabled; any other value reports mock locations as
        // allowed.
        if( mockStatus.equals("0"))
            return false;
        else
            return true;

    }

    /**
     * The observable field is initialised at its declaration, so it is ready before any method can
     * run on a constructed tracker.
     */
    public void addObserver(Observer observer) { observable.addObserver(observer); }
    public boolean isRequestingUpdates() { return requestingUpdates; }

    public LocationTracker(Context context) {

        // A failed system-service lookup leaves locationManager null instead of failing
        // construction.
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        } catch (Exception ex) {
            this.log.logException(ex);
            locationManager = null;
            String s = ex.getMessage();
        }

        collectFakeGpsState(context);
    }

    public void collectFakeGpsState(Context context) {
        // A fresh list on each call, so repeated calls do not accumulate duplicates.
        fakeAppsFound = new ArrayList<>();

        try {
            mockLocationEnabled = isMockLocationEnabled(context);
            mockLocationPresent = hasFakeLocationApps(context);

            for (String p : fakeGpsPackages) {
                if (isPackageInstalled(p, context)) {
                    fakeAppsFound.add(p);
                }
            }

        }

        catch (Exception e) {
            String s = e.getMessage();
            this.log.logException(e);
        }

    }

    public void removeObserver(Observer observer) {
        observable.deleteObserver(observer);
    }
    public LocationObservable observable = new LocationObservable();

    public Location requestLocation() {
        if (locationManager == null)
            return null;
        try {
            // A request is already in progress, so the cached fix is returned without registering
            // listeners again.
            if (locationRequestActive)
                return lastLocation;

            handler.removeCallbacks(periodicRunnable);
            // Pushes the periodic run to 30 minutes from now, so an explicit request also restarts
            // the 30-minute cycle.
            handler.postDelayed(periodicRunnable, 1800000);

            locationRequestActive = true;
            // getting GPS status
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On Android 6 and later, permissions are checked and requested through the
                // foreground activity, so none can be done without one.
                Activity currentActivity = MainActivity.getInstance();
                if (currentActivity == null) {
                    gpsEnabled = false;
                    // Cleared so a later call can try again once an activity is in the foreground.
                    locationRequestActive = false;
                    return null;
                }

                int coarsePermissionCheck = currentActivity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
                int fineLocationPermissionCheck = currentActivity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);

                // Either the coarse or the fine grant is enough. From here on gpsEnabled means the
                // fine permission that GPS updates need is held, replacing the provider check above.
                gpsEnabled = fineLocationPermissionCheck == PackageManager.PERMISSION_GRANTED;
                if (!gpsEnabled && coarsePermissionCheck != PackageManager.PERMISSION_GRANTED) {
                    // request permission for location
                    currentActivity.requestPermissions(new String[]
                            {Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION}, 9001);
                    // Cleared so the next call after the user answers the permission prompt can
                    // try again.
                    locationRequestActive = false;
                    return null;
                }
            }


            if (!gpsEnabled && !networkEnabled) {
                // no network provider is enabled: nothing is registered, so a later call may try
                // again
                locationRequestActive = false;
            } else {
                // First get location from Network Provider

                this.requestingUpdates = true;
                // Network updates are asked for at most every 60000 ms and 50 m of movement.
                if (networkEnabled) {
                    //Returns last known location, may be null
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            60000,
                            50, this);
                    // getLastKnownLocation may return null, and updateLocation ignores null, so
                    // only a cached fix is recorded here.
                    if (locationManager != null)
                        updateLocation(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
                }

                // if GPS Enabled and no location yet, get lat/long using GPS Services
                if (gpsEnabled) {
                        // GPS is registered only while no fix is held yet, so a last-known network
                        // fix above keeps GPS from being registered.
                        if (lastLocation == null && locationManager != null) {
                            locationManager.requestLocationUpdates(
                                    LocationManager.GPS_PROVIDER,
                                    60000,
                                    50, this);
                            updateLocation(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
                        }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            log.logException(e);
            // Any exception from the calls above, such as a SecurityException, clears the flag so
            // a later call can retry.
            locationRequestActive = false;
        }
        // May be a fix from an earlier request, or null if none has arrived yet.
        return lastLocation;
    }

    public Location getLastLocation() { return lastLocation; }
    public Date getLastLocationTime() { return lastLocationTime; }

    static public JSONObject toJson(Location l) throws JSONException {
        JSONObject lobj = new JSONObject();
        // Locale.US forces a dot as decimal separator and %.5f rounds, so 52.123456 becomes
        // "52.12346".
        lobj.put("lat", String.format(Locale.US, "%.5f", l.getLatitude()));
        lobj.put("lon", String.format(Locale.US, "%.5f", l.getLongitude()));
        lobj.put("acc", l.getAccuracy());
        // send in unix seconds
        lobj.put("ts", l.getTime() / 1000.0);
        // The mock flag is only added on API 18 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            lobj.put("lmock", l.isFromMockProvider());
        }
        return lobj;
    }

    /**
     * Builds a JSON body of the mock indicators and every buffered fix, encrypts it with the two
     * application keys, Base64-encodes it and posts it with the finished flag as "f". Returns
     * false when the account is not logged in, the buffer is empty or encoding fails; true once
     * the request is handed to ApiClient.
     */
    public final boolean sendLocationData(boolean finishedLocationFetch) {

        String s = "Sending data to server - loc fetch finished? " + (finishedLocationFetch ? "YES" : "NO");

        // cancel potential pending 'end data' send
        handler.removeCallbacks(sendTimeoutRunnable);

        // A send refused here is recorded in sendPending and replayed by retrySendIfPending once
        // the account status allows it.
        if (UserSession.getInstance().accountStatus != AccountStatus.uaYes) {
            sendPending = true;
            return false;
        }
        sendPending = false;

        if (recentLocations.size() == 0)
            return false;

        JSONObject json = new JSONObject();
        JSONArray arrObj = new JSONArray();
        JSONArray fakeObj = new JSONArray();
        try {
            for (String f : fakeAppsFound)
                fakeObj.put(f);

            json.put("mock_enabled", mockLocationEnabled);
            json.put("mock_present", mockLocationPresent);
            json.put("faking_apps", fakeObj);
            for (Location l : recentLocations) {
                arrObj.put(toJson(l));
            }
            json.put("locs", arrObj);

        } catch (JSONException e) {
            log.logException(e);
            return false;
        }

        TurfWarsApplication app = TurfWarsApplication.getInstance();

        byte[] enc = null;
        try {
            byte[] data = json.toString().getBytes("UTF-8");
            enc = CryptoUtil.encrypt(app.getKeyOneBytes(), app.getKeyTwoBytes(), data);
        } catch (Exception ex) {
            log.logException(ex);
            return false;
        }
        HashMap<String, String> jsonParams = new HashMap<String, String>(2);
        // Base64.DEFAULT wraps the output with line breaks.
        jsonParams.put("l", Base64.encodeToString(enc, Base64.DEFAULT));
        jsonParams.put("f", finishedLocationFetch ? "1" : "0");

        lastSendTime = new Date();
        // A copy taken at send time, so fixes added before the response arrives are not removed by
        // onResponse.
        sentLocations = new ArrayList<Location>(recentLocations);
        ApiClient.getInstance().post("/api/player/loc", jsonParams, "LogMgr", this, this);

        String clearMsg = "Sending location data to server! " + json.toString();

        return true;
    }

    /**
     * Offers to open the system location settings; the negative button only dismisses the dialog.
     */
    public void showLocationAlert(final Context context) {
        AlertDialog.Builder locationAlert = new AlertDialog.Builder(context, android.R.style.Theme_Holo_Dialog);
        locationAlert.setTitle(context.getText(R.string.location_alert_title));
        locationAlert.setMessage(R.string.location_alert_body);
        locationAlert.setPositiveButton(R.string.location_alert_settings,
                new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(intent);
                    }
                });

        locationAlert.setNegativeButton(R.string.location_alert_cancel,
                new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int id){
                        dialog.cancel();
                    }
                });
        locationAlert.show();
    }

    @Override
    public void onResponse(String response) {
            // Success clears the fixes it carried so they are not sent twice; fixes that arrived
            // since stay. After an error they remain and go out with the next send.
            recentLocations.removeAll(sentLocations);
            return;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        return;
    }

    public final void updateLocation(Location loc) {
        // A null fix, as from getLastKnownLocation, is dropped.
        if (loc == null)
            return;

        // update recent locations only if
        //  - location is non-null
        // and
        //  - location is not 0,0

        if ((int)loc.getLatitude() == 0 && (int)loc.getLongitude() == 0)
            return;

        this.lastLocationTime = new Date();

        if (recentLocations.size() >= 10) {
            // Stack adds at the end, so index 0 is the oldest fix; removing it keeps the buffer at
            // ten.
            recentLocations.remove(0);
        }
        recentLocations.add(loc);

        lastLocation = loc;

        String s = "SET LOCATION: " + loc.getLatitude() + "," + loc.getLongitude() + ": acc " + loc.getAccuracy()
                + ", ts" + new Date(loc.getTime()).toString();

        // Without markChanged, notifyObservers would skip every observer.
        observable.markChanged(lastLocation);
        observable.notifyObservers(lastLocation);

        // With the last send at t = 0 s, a fix at t = 4 s schedules a send for t = 14 s; one at t
        // = 12 s sends at once.
        if (lastSendTime != null && (lastSendTime.getTime() + 10000) >= (new Date()).getTime()) {

            // sent recently: delay the next send
            handler.postDelayed(sendTimeoutRunnable, 10000);
        }
        else {
            sendLocationData(false);
        }
    }

    @Override
    public void onLocationChanged(Location loc) {

        String s = "GOT LOCATION: " + loc.getLatitude() + "," + loc.getLongitude() + ": acc " + loc.getAccuracy()
                + ", ts" + new Date(loc.getTime()).toString();

        // Every provider fix takes the same path as a last-known fix from requestLocation.
        updateLocation(loc);

    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        String s =  "Status changed for provider '" + provider + "': " + status + ".  Extra info: " + ((extras != null) ? extras.toString() : "NONE");

        // A provider that stops working ends the request: the flags are cleared and the buffered
        // fixes are sent with finished set to true.
        if (status == LocationProvider.OUT_OF_SERVICE || status == LocationProvider.TEMPORARILY_UNAVAILABLE) {

            this.requestingUpdates = false;
            locationRequestActive = false;
            sendLocationData(true);
        }
        else {
            if (!locationRequestActive) {
                // Any other status restarts a request unless one is already active.
                requestLocation();
            }
        }
    }

    public void stopUpdates() {
        try {
            if (locationManager != null) {
                locationManager.removeUpdates(this);
                // The periodic run is cancelled only when there is a manager, but the active flag
                // is cleared either way.
                handler.removeCallbacks(periodicRunnable);
            }
            locationRequestActive = false;
        }
        catch (SecurityException ex) {
            this.log.logException(ex);
        }
    }

    public void retrySendIfPending() {
        if (sendPending && UserSession.getInstance().accountStatus == AccountStatus.uaYes) {
            // The finished flag is true when no location request is active.
            sendLocationData(!locationRequestActive);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means nothing can bind to this service.
        return null;
    }
}
