/*
 * Hosts the app's screens through a ScreenManager and observes UserSession auth events to show or
 * remove the auth and registration fragments and to build the hidden tab fragments. A static weak
 * reference, set in onStart and cleared in onStop, lets other code such as the push receiver reach
 * the activity only while it is started. The socket connects in onStart and disconnects in onStop.
 * On resume the activity rechecks or syncs the session and clears notifications. The active flag,
 * cleared in onSaveInstanceState and set again in onResume, keeps auth events from running
 * fragment transactions after state has been saved.
 */
package com.solrito.turfwars;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Window;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import unnamed.EventTracker;
import unnamed.ErrorLogger;
import unnamed.RegistrationFragment;
import unnamed.ScreenManager;
import unnamed.SessionState;
import unnamed.SocketManager;
import unnamed.StoreFragment;
import unnamed.StoreHost;
import unnamed.UserSession;
import unnamed.WebSocketFragment;
import unnamed.WebViewFragment;
import unnamed.AuthFragment;

public class MainActivity extends Activity implements Observer {
    /**
     * Created in onCreate and set to null in onDestroy, which is why updateBadge checks it before
     * use.
     */
    public ScreenManager screenManager;
    public final Date launchDate = new Date();
    /**
     * False once state is saved; committing a fragment transaction after onSaveInstanceState
     * throws IllegalStateException, so update ignores events until onResume.
     */
    public boolean active = false;
    /**
     * A weak reference so this static field does not keep a destroyed activity in memory.
     */
    public static WeakReference<MainActivity> instance;

    @SuppressWarnings("unused")
    public ScreenManager getScreenManager() {
        return screenManager;
    }

    /**
     * Null before the first onStart, after onStop, or once the activity has been collected.
     */
    public static MainActivity getInstance() {
        if (instance != null) {
            return instance.get();
        }

        return null;
    }

    public MainActivity() {}

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        active = true;

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
        }

        //we want the screen to stay awake always...
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        screenManager = new ScreenManager(this);

        // Screen state is restored before the check-in below, whose events may rearrange
        // fragments.
        if (bundle != null) {
            screenManager.restoreState(bundle);
        }

        //grab an instance to the current socket manager
        SocketManager socketManager = SocketManager.getInstance();
        UserSession session = UserSession.getInstance();

        // Both listeners are registered before performCheckin so they receive the events it
        // produces.
        session.addListener(this);
        session.addListener(socketManager);

        //try to log in to see if we already have a session
        session.performCheckin(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The session outlives this activity, so it must stop sending this one its events.
        UserSession.getInstance().deleteObserver(this);
        screenManager = null;
    }

    @Override
    public void onPause() {
        UserSession session = UserSession.getInstance();

        //if we're checking the session state when we go away - just cancel and hide the auth screen
        if (session.sessionState == SessionState.ssChecking) {
            session.finishChecking();
            hideAuthScreen();
        }

        session.lastActivityTime = System.currentTimeMillis();

        session.refreshLicense();

        // Runs before super.onPause.
        screenManager.pause();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        active = true;

        //if its been too long we may need to reauth
        UserSession session = UserSession.getInstance();

        // A full check-in only when reauth is needed; otherwise a lighter identity sync.
        if (session.needsReauth()) {
            //lets revalidate
            session.performCheckin(false);
        } else {
            //sync to make sure nothing has changed...
            session.syncUserIdentity();
        }

        // Opening the app removes every notification it posted, including those from FCMReceiver.
        cancelNotifications();

        screenManager.resume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        boolean didGetLocationPermission = false;

        // The arrays are empty when the permission request was interrupted.
        if (permissions.length == 0) {
            return;
        }

        // Either coarse or fine location is enough, and the loop stops at the first one granted;
        // only request code 9001 then triggers a location request.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION) || permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    didGetLocationPermission = true;
                    break;
                }
            }
        }

        if (requestCode == 9001 && didGetLocationPermission) {
            TurfWarsApplication.getInstance().getLocationManager().requestLocation();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for 1001 go only to the fragment tagged "store"; if it is gone, the result is
        // dropped.
        if (requestCode == 1001) {
            //forward the result to the store fragment
            StoreFragment fragment = (StoreFragment)getFragmentManager().findFragmentByTag("store");
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStart() {
        // Set first, so the activity can be reached while the rest of start-up runs.
        instance = new WeakReference<>(this);

        super.onStart();

        ErrorLogger.getInstance().logEvent("became_active_time", new Date().toString());
        ErrorLogger.getInstance().logEvent("launch_time",launchDate.toString());

        //try to connect when we get started
        SocketManager.getInstance().connect();
    }

    @Override
    public void onStop() {
        Date now = new Date();
        ErrorLogger.getInstance().logEvent("resigned_active_time", now.toString());

        // Pairs with connect in onStart; clearing instance also stops FCMReceiver from updating
        // badges while stopped.
        SocketManager.getInstance().disconnect();

        instance = null;

        super.onStop();
    }

    @Override
    public void onBackPressed() {
        UserSession session = UserSession.getInstance();
        WebViewFragment baseFragment;

        // For uaNo and uaLost, back does nothing, so the user cannot leave authentication. For
        // uaNew, the registration screen handles back. Otherwise the top fragment's canGoBack
        // decides, and with no top fragment the pop is allowed.
        switch (session.accountStatus) {
            case uaNo:
            case uaLost:
                //avoid going back in this case
                break;
            case uaNew: {
                baseFragment = (WebViewFragment)getFragmentManager().findFragmentByTag("regscreen");
                if (baseFragment != null) {
                    ((RegistrationFragment) baseFragment).handleBack();
                }
            }
            break;
            default: {
                boolean allowPop = true;
                StoreHost widget = screenManager.getTopFragment();

                if (widget != null) {
                    allowPop = widget.canGoBack();
                }

                if (allowPop) {
                    screenManager.popFragment();
                }
            }
            break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        screenManager.saveState(outState);

        // Cleared after the state is saved so update drops auth events until onResume sets it
        // again.
        active = false;

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        String configString = "ACTIVITY CONFIG CHANGE " + newConfig.toString();

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onTrimMemory(int level) {
        String memString = "Trim memory: level " + level;

        // TRIM_MEMORY_COMPLETE is the highest trim level; only then is the whole session reset.
        if (level >= TRIM_MEMORY_COMPLETE) {
            //just clear all known state...
            UserSession.getInstance().reset();
        }

        super.onTrimMemory(level);
    }

    public void updateBadge(final int count, final boolean vibrate) {
        // Posted to the UI thread because the caller, FCMReceiver, runs on its message thread; the
        // count goes to tab 1.
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (screenManager == null) {
                    return;
                }

                screenManager.setTabBadgeValue(1, count);

                // Vibrates for 250 ms only when the caller asked for it and the activity is
                // active.
                if (MainActivity.this.active && vibrate) {
                    //vibrate...
                    Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
                    if (vibrator != null && vibrator.hasVibrator()) {
                        vibrator.vibrate(250);
                    }
                }
            }
        });
    }

    @SuppressWarnings("unused")
    public void showAuthError(int errCode, String errMsg) {
        String eMsg = "DISPLAY AUTH ERROR: " + errCode + " '" + errMsg + "'";
        // Reuses an existing auth fragment or adds a new one, then shows the error on it.
        AuthFragment fragment = showAuthScreen();

        fragment.showError(errCode, errMsg);
    }

    public final AuthFragment showAuthScreen() {
        FragmentManager fragMan;
        StoreHost topFragment;
        AuthFragment fragment;

        topFragment = screenManager.getTopFragment();
        String s = "DISPLAY AUTH SCREEN - top frag is ";

        if (topFragment != null) {
            s += topFragment.toString();
        } else {
            s += "NONE";
        }

        fragMan = getFragmentManager();
        fragment = (AuthFragment)fragMan.findFragmentByTag("authscreen");

        if (fragment == null) {
            fragment = new AuthFragment();

            FragmentTransaction transaction = fragMan.beginTransaction();
            // Added into the container of the current top fragment so it overlays it, or into
            // R.id.content when there is none.
            transaction.add((topFragment != null) ? ((Fragment)topFragment).getId() : R.id.content, fragment, "authscreen");
            transaction.commit();

            // Below API 26 the add is executed at once so the returned fragment is attached before
            // showError runs; from API 26 the commit stays asynchronous.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                fragMan.executePendingTransactions();
            }
        }

        return fragment;
    }

    public void cancelNotifications() {
        NotificationManager notifManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        notifManager.cancelAll();
    }

    public final void hideAuthScreen() {
        FragmentManager fragMan;
        AuthFragment fragment;

        fragMan = getFragmentManager();
        fragment = (AuthFragment)fragMan.findFragmentByTag("authscreen");

        if (fragment != null) {
            // willHide runs before removal; executing at once means a later
            // findFragmentByTag("authscreen") no longer finds this fragment.
            fragment.willHide();

            FragmentTransaction transaction = fragMan.beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
            fragMan.executePendingTransactions();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Events that arrive while inactive are dropped, not queued.
        if (!active) {
            return;
        }

        EventTracker tracker = new EventTracker();

        // Every event is expected to be a UserSession.AuthEvent; other data would throw
        // ClassCastException.
        UserSession.AuthEvent event = (UserSession.AuthEvent)data;

        switch (event.state) {
            case BEGAN: {
                showAuthScreen();

                //sanitize action bar
                ActionBar bar = getActionBar();
                if (bar != null) {
                    bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                }

            }
            break;
            case RETURNING_PLAYER: {
                // For a returning player: remove the auth overlay and reset the tabs. When news is
                // off, seed tab 1 from action_count and tab 4 from invite_count, each defaulting
                // to 0.
                hideAuthScreen();

                screenManager.resetTabs();

                if (!TurfWarsApplication.getInstance().isNewsEnabled()) {
                    screenManager.setTabBadgeValue(1, event.data.optInt("action_count", 0));
                    screenManager.setTabBadgeValue(4, event.data.optInt("invite_count", 0));
                }

                //do not build the tabs if the menu was already made
                if (screenManager.getTabFragment(1) == null) {
                    FragmentManager fragMan = getFragmentManager();
                    FragmentTransaction fragTrans = fragMan.beginTransaction();
                    WebSocketFragment actionsFragment = null;

                    if (TurfWarsApplication.getInstance().isNewsEnabled()) {
                        actionsFragment = (WebSocketFragment) screenManager.attachTab(1, fragTrans);
                    }

                    WebSocketFragment invitesFragment = (WebSocketFragment)screenManager.attachTab(3, fragTrans);

                    fragTrans.commit();// get it loading

                    fragMan.executePendingTransactions();

                    //we need to hide all of these tabs
                    fragTrans = fragMan.beginTransaction();

                    if (actionsFragment != null) {
                        fragTrans.hide(actionsFragment);
                    }

                    fragTrans.hide(invitesFragment);

                    fragTrans.commit();   //hide it
                }

                tracker.trackLogin(this, event.owner.playerEnid);
            }
            break;
            case LOGGEDIN: {
                FragmentManager fragMan;
                RegistrationFragment fragment;

                String hideString = "Player " + event.owner.playerEnid + " logged in!";

                fragMan = getFragmentManager();
                // The registration screen is removed if present; this commit is not executed
                // immediately.
                fragment = (RegistrationFragment)fragMan.findFragmentByTag("regscreen");

                if (fragment != null) {
                    fragment.willHide();

                    FragmentTransaction transaction = fragMan.beginTransaction();
                    transaction.remove(fragment);
                    transaction.commit();
                }

                screenManager.resetTabs();

                tracker.trackLogin(this, event.owner.playerEnid);
            }
            break;
            case NEW_PLAYER: {
                StoreHost topFragment;
                FragmentManager fragMan;
                RegistrationFragment fragment;

                topFragment = screenManager.getTopFragment();
                // The registration screen replaces the top fragment's container, or R.id.content
                // when there is no top fragment.
                int replaceId = (topFragment != null) ?  ((Fragment)topFragment).getId() : R.id.content;

                String s = "DISPLAY AUTH LOGIN SCREEN - top frag id is " + replaceId;

                fragMan = getFragmentManager();
                fragment = (RegistrationFragment)fragMan.findFragmentByTag("regscreen");

                if (fragment == null) {
                    fragment = RegistrationFragment.newInstance();

                    FragmentTransaction transaction = fragMan.beginTransaction();
                    transaction.replace(replaceId, fragment, "regscreen");
                    transaction.commit();
                }

                // willShow is called whether the fragment was just created or already present.
                fragment.willShow();
            }
            break;
            case FAILED: {
                // A failed login shows the auth screen with the error code and message.
                showAuthError(event.code, event.message);
            }
            break;
        }
    }
}
