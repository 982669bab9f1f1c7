/*
 * Hosts a Google map screen that shows turf tiles, switches into a base-creation mode, and opens
 * web pages for map items and new bases. onCreateView adds a child map fragment and requests the
 * map asynchronously. onMapReady then runs configureMap, which attaches a TurfTileProvider,
 * positions the camera and may wait for a location fix before showing a one-time tutorial dialog.
 * Bounds requested before the map exists, or visible when the view is destroyed, wait in
 * pendingBounds for the next configureMap. Lifecycle callbacks refresh, strip or reset the tile
 * provider, and webViewState decides whether onStart reloads tiles.
 */
package unnamed;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.solrito.turfwars.MainActivity;
import com.solrito.turfwars.R;
import com.solrito.turfwars.TurfWarsApplication;
import com.solrito.turfwars.TutorialHintView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class MapFragment extends Fragment implements StoreHost, MapUiCallbacks, OnMapReadyCallback {
	/**
	 * Created lazily by getInstance, which returns this same fragment on every later call.
	 */
	public static MapFragment instance = null;

	public GoogleMap map = null;
	public com.google.android.gms.maps.MapFragment mapFragment;
	/**
	 * Created in configureMap and cleared in onDestroyView, so it exists only while a map is
	 * attached; most callers check it for null.
	 */
	public TurfTileProvider mapListener = null;
	/**
	 * Set by moveToBounds while map is null and by onDestroyView; consumed and cleared by
	 * configureMap.
	 */
	public LatLngBounds pendingBounds = null;
	public TextView labelView;
	public ProgressBar progressBar;
	public int normalBackgroundColor;
	public int highlightBackgroundColor;
	public WebViewState webViewState = WebViewState.wvNotLoaded;
	/**
	 * Set in onCreate from the Play Services check. While false, setMapMode does nothing and
	 * neither the options menu nor the map request is set up.
	 */
	public boolean mapsEnabled = false;

	/**
	 * Changed only by setMapMode after the tile provider accepts the mode; read for the action bar
	 * title and the new-turf menu item.
	 */
	public MapMode mapMode = MapMode.omNotInitialized;

	// 0: preference not read yet, 1: tutorial still to be shown, 2: tutorial shown
	public int tutorialShown = 0;
	/**
	 * Non-null only while the tutorial dialog is open; its cancel and dismiss listeners reset it
	 * through setTutorialDialog.
	 */
	public Dialog tutorialDialog = null;
	/**
	 * Registered with the location tracker while the tutorial waits for a fix, and removed when
	 * the tutorial dialog closes.
	 */
	public Observer locationObserver = null;

	public ErrorLogger logger = ErrorLogger.getInstance();

	public static MapFragment getInstance() {
		if (instance == null) {
			instance = new MapFragment();
		}
		return instance;
	}

	@Override
	public void activityPaused() {

	}

	@Override
	public void activityResumed() {

	}

	@Override
	public boolean canGoBack() {
		return true;
	}

	@Override
	public void hideLoading() {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void showLoading() {
		// In normal mode a visible label is cleared before the progress bar appears; in other
		// modes the label is left as it is.
		if (mapMode == MapMode.omNormal) {
			if (labelView.getVisibility() == View.VISIBLE) {
				showLabel(null, false);
			}
		}
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void openPage(MapItem item) {
		WebViewFragment webViewFragment = WebViewFragment.newInstance(item.getUrl());
		((MainActivity)getActivity()).getScreenManager().pushFragment(webViewFragment, null);
	}

	@Override
	public void showLabel(String text, boolean requestFailed) {
		// Failed requests get the highlight colour and others the normal colour. Null or empty
		// text makes the label INVISIBLE, which keeps its layout space and leaves its old text and
		// colour untouched.
		int bkgnd = (!requestFailed) ? normalBackgroundColor : highlightBackgroundColor;
		labelView.setVisibility((text == null || text.length() == 0) ? View.INVISIBLE : View.VISIBLE);
		if (labelView.getVisibility() == View.VISIBLE) {
			labelView.setText(text);
			labelView.setBackgroundColor(bkgnd);
		}
	}

	@Override
	public void onMapReady(final GoogleMap googleMap) {
		TurfWarsApplication tw = TurfWarsApplication.getInstance();
		map = googleMap;
		// Must run before the tutorial check, because on the first call configureMap loads
		// tutorialShown from preferences.
		configureMap(map);
		if (tutorialShown == 1) {
			final View view = getView();
			// Returning here leaves tutorialShown at 1, so the tutorial is tried again on the next
			// onMapReady.
			if (view == null) {
				return;
			}
			// Marked as shown in memory before the activity check, so a null activity skips the
			// tutorial for this fragment without persisting the flag.
			tutorialShown = 2;
			final Activity activity = getActivity();
			if (activity == null) {
				return;
			}
			{
				// Persists the value 2, so configureMap reads it on later launches and does not
				// show the tutorial again.
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(tw).edit();
				editor.putInt("map_tutorial_shown", tutorialShown);
				editor.apply();
			}
			final TutorialHintView hintView = new TutorialHintView(getActivity(), null, 0);
			hintView.setTutorialText(TurfWarsApplication.getAppResources().getString(R.string.mapview_tutorial_intro));

			final LocationTracker tracker = tw.getLocationManager();
			tutorialDialog = new Dialog(activity);
			tutorialDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			tutorialDialog.setContentView(hintView);
			// Cancel and dismiss do the same cleanup: hide the hint, clear tutorialDialog and
			// unregister the location observer. The null check means the second of the two
			// callbacks finds nothing to remove.
			tutorialDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					hintView.hide();
					setTutorialDialog(MapFragment.this, null);
					if (locationObserver != null) {
						tracker.removeObserver(locationObserver);
						locationObserver = null;
					}
				}
			});
			tutorialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					hintView.hide();
					setTutorialDialog(MapFragment.this, null);
					if (locationObserver != null) {
						tracker.removeObserver(locationObserver);
						locationObserver = null;
					}
				}
			});
			final int offsetY;
			{
				ActionBar actionBar = activity.getActionBar();
				// With tab navigation the hint's y offset is the action bar height minus the
				// selected tab's custom view height, otherwise 0. For example, a 96 px bar with a
				// 48 px tab view gives 48.
				offsetY = (actionBar != null && actionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS)
						? actionBar.getHeight() - actionBar.getSelectedTab().getCustomView().getHeight()
						: 0;
			}
			tutorialDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					// The hint is anchored 160 px left of the view's right edge; for a 1080 px
					// wide view that is x = 920.
					hintView.show(6000, 2000, new Point(view.getWidth() - 160, offsetY));
				}
			});
			final Window window = tutorialDialog.getWindow();
			Rect rect = new Rect();
			// The dialog window is sized to the visible display frame of this fragment's view and
			// gets the overlay background without dimming. The dialog is shown only when it has a
			// window.
			view.getWindowVisibleDisplayFrame(rect);
			if (window != null) {
				window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.overlay_background)));
				window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				window.setLayout(rect.width(), rect.height());
				tutorialDialog.show();
			}
		}
	}

	@Override
	public void onMapError(int errorCode, String errorMessage) {
		// Codes 401 and 403 start a check-in instead of showing a message; any other code shows
		// the error text in a highlighted label and hides the progress bar.
		if (errorCode == 403 || errorCode == 401) {
			// Check-in
			UserSession.getInstance().performCheckin(false);
		}
		else {
			showLabel(errorMessage, true);
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void createBaseAt(LatLng coord) {
		showLabel(null, false);
		String msg = "Creating base at " + coord.latitude + "," + coord.longitude;
		List<String> queryFields = new ArrayList<String>(4);
		// Eight decimals and Locale.US always give a dot as the decimal separator, so latitude
		// 51.5 becomes blat=51.50000000.
		queryFields.add(String.format(Locale.US, "blat=%.08f", coord.latitude));
		queryFields.add(String.format(Locale.US, "blon=%.08f", coord.longitude));
		queryFields.add("osmgc=1");
		LocationTracker tracker = TurfWarsApplication.getInstance().getLocationManager();
		Location loc = tracker.getLastLocation();
		// The last known location is added as URL-encoded JSON under ploc. The field is left out
		// when there is no location or when the conversion throws JSONException.
		if (loc != null) {
			try {
				JSONObject json = LocationTracker.toJson(loc);
				queryFields.add("ploc=" + Uri.encode(json.toString()));
			}
			catch (JSONException e) {
			}
		}
		String createPoint = "/map/basecreate";
		// The fields are joined with &, for example
		// /map/basecreate?blat=51.50000000&blon=-0.12000000&osmgc=1 when no location is known.
		WebViewFragment webViewFragment = WebViewFragment.newInstance(createPoint + "?" + TextUtils.join("&", queryFields));
		((MainActivity)getActivity()).getScreenManager().pushFragment(webViewFragment, null);
	}

	/**
	 * Static helper that the dialog listeners use to clear the field; it returns the dialog it
	 * stored.
	 */
	public static Dialog setTutorialDialog(MapFragment instance, Dialog dialog) {
		instance.tutorialDialog = dialog;
		return dialog;
	}

	public final void configureMap(GoogleMap map) {
		TurfWarsApplication tw = TurfWarsApplication.getInstance();
		LocationTracker tracker = tw.getLocationManager();

		// A new tile provider replaces any earlier one each time the map becomes ready. It must
		// exist before setMapMode, which does nothing while mapListener is null.
		mapListener = new TurfTileProvider(map, this);
		mapListener.addOverlay();

		setMapMode(MapMode.omNormal);

		map.setBuildingsEnabled(true);
		try {
			map.setMyLocationEnabled(true);
		}
		catch (SecurityException e) {
			// Without the location permission the my-location layer simply stays off
		}
		// Normal map type
		map.setMapType(1);

		map.setOnCameraChangeListener(mapListener);
		map.setOnMapClickListener(mapListener);
		map.setOnInfoWindowClickListener(mapListener);

		final UiSettings settings = map.getUiSettings();
		// Zoom buttons are enabled only on devices that lack multitouch.
		settings.setZoomControlsEnabled(!tw.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH));
		settings.setCompassEnabled(true);
		settings.setRotateGesturesEnabled(false);
		settings.setTiltGesturesEnabled(false);
		settings.setMapToolbarEnabled(false);
		settings.setMyLocationButtonEnabled(true);

		// The preference is read only once per fragment. A missing value defaults to 1, so a fresh
		// install shows the tutorial.
		if (tutorialShown == 0) {
			tutorialShown = PreferenceManager.getDefaultSharedPreferences(tw).getInt("map_tutorial_shown", 1);
			if (tutorialShown == 1) {
				// We have not yet seen the map tutorial. Wait for the user's location to become known
				// before showing it.
				locationObserver = new LocationObserver(this, map);
				tracker.addObserver(locationObserver);
			}
		}

		// Pending bounds take priority and are cleared once used. Otherwise the camera fits a box
		// around a freshly requested location, and with neither the camera stays where it is.
		CameraUpdate zoom = null;
		try {
			int w = getResources().getDisplayMetrics().widthPixels;
			int h = getResources().getDisplayMetrics().heightPixels;
			if (pendingBounds != null) {
				// Pending bounds are fitted to the full screen size with no padding.
				zoom = CameraUpdateFactory.newLatLngBounds(pendingBounds, w, h, 0);
				pendingBounds = null;
			}
			else {
				Location loc = tracker.requestLocation();
				if (loc != null) {
					LatLng currentPosition = new LatLng(loc.getLatitude(), loc.getLongitude());
					// Pad the bounds around the current location by at least 1000 m, or by the accuracy if larger
					double paddingMetres = Math.max(1000, loc.getAccuracy());
					// Values in *degrees* (very approximate!)
					final double expansionFactor = 111329.0;
					// 111329 metres approximates one degree of latitude. A padding of 1000 m gives
					// latDelta = 1000 / 111329 ≈ 0.00898, and an accuracy of 2500 m gives ≈
					// 0.02246.
					double latDelta = paddingMetres / expansionFactor;
					// Reusing the latitude delta for longitude narrows the box in metres east-west
					// away from the equator; at 60° latitude it spans about half as many metres
					// east-west as north-south.
					double lonDelta = latDelta;
					// Calculate the south-west and north-east corners
					LatLng SW = new LatLng(currentPosition.latitude - latDelta, currentPosition.longitude - lonDelta);
					LatLng NE = new LatLng(currentPosition.latitude + latDelta, currentPosition.longitude + lonDelta);
					LatLngBounds latLngBounds = new LatLngBounds(SW, NE);
					// The location box is fitted to the full screen size with 1 px padding.
					zoom = CameraUpdateFactory.newLatLngBounds(latLngBounds, w, h, 1);
				}
			}

			if (zoom != null) {
				map.moveCamera(zoom);
			}
		}
		catch (Exception e) {
			logger.logException(e);
			showLabel("Unable to set map position \u2013 please contact Support", true);
		}
	}

	public void setMapMode(MapMode mode) {
		// Ignored until Play Services are available and configureMap has created the tile
		// provider.
		if (mapsEnabled && mapListener != null) {
			if (mode == MapMode.omBaseCreation) {
				// Entering base creation dismisses an open tutorial; its dismiss listener also
				// unregisters the location observer.
				if (tutorialDialog != null) {
					tutorialDialog.dismiss();
				}
			}
			try {
				mapListener.setMode(mode);
				// mapMode changes only after the provider accepts the mode, so after a failure it
				// keeps its old value.
				mapMode = mode;
				updateActionBarTitle();
			}
			catch (RuntimeException e) {
				logger.logException(e);
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Dialog);
				builder.setTitle(R.string.mapview_geocoder_not_present_title)
						.setMessage(R.string.mapview_geocoder_not_present_body);
				builder.setNegativeButton(R.string.mapview_perm_alert_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// User cancelled the dialog
						dialog.cancel();
					}
				});
				builder.show();
			}
		}
	}

	public void moveToBounds(LatLngBounds bounds, long turfId) {
		// The selected turf id is set even when the map is not ready yet.
		TurfTileProvider.setSelectedId(turfId);
		if (map != null) {
			CameraUpdate zoom = CameraUpdateFactory.newLatLngBounds(bounds, TurfWarsApplication.getAppResources().getDisplayMetrics().widthPixels, TurfWarsApplication.getAppResources().getDisplayMetrics().heightPixels, 0);
			map.moveCamera(zoom);
		}
		else {
			// Without a map, the bounds wait for configureMap; another call before then overwrites
			// them.
			pendingBounds = bounds;
		}
	}

	public final void updateActionBarTitle() {
		if (getActivity() == null) {
			return;
		}
		ActionBar actionBar = getActivity().getActionBar();
		if (actionBar == null) {
			return;
		}
		// Modes other than these two leave the title unchanged. In every case the options menu is
		// invalidated, so onCreateOptionsMenu relabels the new-turf item.
		if (mapMode == MapMode.omNormal) {
			actionBar.setTitle(R.string.mapview_actionbar_title_default);
		}
		else if (mapMode == MapMode.omBaseCreation) {
			actionBar.setTitle(R.string.mapview_actionbar_title_claim_turf);
		}
		getActivity().invalidateOptionsMenu();
	}

	@Override
	public final void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		// Opaque ARGB colours that showLabel uses for normal and failed-request labels.
		normalBackgroundColor = 0xff317bbf;
		highlightBackgroundColor = 0xffff2b00;
		// This decides, for the whole life of the fragment, whether the map is requested and
		// whether the menu and mode changes are active.
		mapsEnabled = TurfWarsApplication.getInstance().checkPlayServices();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu exists only when the map was set up. Its new-turf item offers cancel in
		// base-creation mode and create in any other mode.
		if (mapsEnabled && mapFragment != null) {
			inflater.inflate(R.menu.activity_mapview, menu);

			MenuItem newTurf = menu.findItem(R.id.mapview_newturf);
			if (mapMode == MapMode.omBaseCreation) {
				newTurf.setTitle(R.string.mapview_newturf_cancel);
			}
			else {
				newTurf.setTitle(R.string.mapview_newturf_create);
			}

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String s = "CREATED A MAPVIEW FRAGMENT *VIEW*!! SAVED STATE: ";
		if (savedInstanceState != null) {
			s = s + savedInstanceState.toString();
		}
		else {
			s = s + "NONE";
		}
		// wvLoading makes the first onStart skip the region restore.
		webViewState = WebViewState.wvLoading;
		// Cleared so that no map from an earlier view is used before onMapReady delivers the new
		// one.
		map = null;

		View view;
		try {
			view = getActivity().getLayoutInflater().inflate(R.layout.activity_mapview, container, false);

			TurfWarsApplication tw = TurfWarsApplication.getInstance();
			GoogleMapOptions options = new GoogleMapOptions();
			options.zoomControlsEnabled(!tw.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH));
			options.compassEnabled(true);
			options.rotateGesturesEnabled(false);
			options.tiltGesturesEnabled(false);
			options.mapToolbarEnabled(false);
			options.d0(true);
			// This later call turns zoom controls on whatever the multitouch check decided;
			// configureMap applies the multitouch rule again once the map is ready.
			options.zoomControlsEnabled(true);

			// The map fragment is added through this fragment's FragmentManager into map_container
			// of the layout inflated above.
			mapFragment = com.google.android.gms.maps.MapFragment.newInstance(options);
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.add(R.id.map_container, mapFragment);
			ft.commit();

			labelView = (TextView)view.findViewById(R.id.mapview_label);
			progressBar = (ProgressBar)view.findViewById(R.id.mapview_progressBar);

			if (mapsEnabled && mapFragment != null) {
				MapsInitializer.initialize(getActivity().getBaseContext());
				// Leads to onMapReady, which configures the map.
				mapFragment.getMapAsync(this);

				setHasOptionsMenu(true);
			}
		}
		catch (SecurityException e) {
			// A SecurityException swaps in the failure layout showing its cause and opens a
			// permission alert. progressBar is still null here if the failure came before it was
			// looked up.
			view = inflater.inflate(R.layout.activity_mapview_failed, container, false);
			TextView infoView = (TextView)view.findViewById(R.id.map_failed_textview);
			infoView.setText(e.getCause() != null ? e.getCause().toString() : "Unknown error");
			logger.logException(e);
			String logMessage = e.getCause() + "::" + e.getLocalizedMessage();
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Dialog);
			builder.setTitle(R.string.mapview_perm_alert_title)
					.setMessage(R.string.mapview_perm_alert_body);
			builder.setNegativeButton(R.string.mapview_perm_alert_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// User cancelled the dialog
					dialog.cancel();
				}
			});
			builder.show();
		}
		catch (Exception e) {
			logger.logException(e);
			// Any other exception also shows the failure layout, with the cause or else the
			// message.
			view = inflater.inflate(R.layout.activity_mapview_failed, container, false);
			TextView infoView = (TextView)view.findViewById(R.id.map_failed_textview);
			infoView.setText(e.getCause() != null ? e.getCause().toString() : e.getMessage());
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
		}
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops delivering location updates to the tile provider.
		TurfWarsApplication.getInstance().getLocationManager().removeObserver(mapListener);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Remember the visible area so it can be restored when the map comes back
		if (map != null) {
			// The visible region becomes pendingBounds, so the next configureMap restores the same
			// area.
			pendingBounds = map.getProjection().getVisibleRegion().latLngBounds;
			String msg = "SAVED MAP AT " + pendingBounds.toString();
		}
		if (mapListener != null) {
			// The provider is reset and dropped; a new one is made when the map for the recreated
			// view is ready.
			mapListener.resetAll();
			mapListener = null;
		}
		webViewState = WebViewState.wvNotLoaded;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.mapview_newturf:
				// Switches from normal mode to base creation, and from any other mode back to
				// normal.
				setMapMode(mapMode == MapMode.omNormal ? MapMode.omBaseCreation : MapMode.omNormal);
				return true;
			case R.id.mapview_refresh:
				// Refresh requests a new location, drops the provider's data and replays the
				// current camera position as a camera change.
				TurfWarsApplication.getInstance().getLocationManager().requestLocation();
				if (mapListener != null) {
					mapListener.clearData();
					mapListener.onCameraChange(map.getCameraPosition());
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		TurfWarsApplication.getInstance().getAnalytics().setCurrentScreen(getActivity(), "vc_map", MapFragment.class.getName());
		logger.setKey(WebViewFragment.CRASHLYTICS_WEB_URL_KEY, "map");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
		String s = "START, load state " + webViewState.toString();
		// Starts after the first one for a view replay the current camera position to the tile
		// provider when both exist.
		if (webViewState != WebViewState.wvLoading && map != null && mapListener != null) {
			mapListener.onCameraChange(map.getCameraPosition());
		}
		webViewState = WebViewState.wvFinishedDisplay;
	}

	@Override
	public void onStop() {
		if (mapListener != null) {
			// Runs before super.onStop, while the provider is still attached, to remove its
			// overlay and stop its executor.
			mapListener.removeOverlay();
			mapListener.stopExecutor();
		}
		super.onStop();
	}

	@Override
	public void onTrimMemory(int level) {
		String s = "MAP Trim memory: level " + level;
		// Only a hidden fragment under critical memory pressure or worse resets its tile data and
		// webViewState.
		if (!isVisible() && level >= TRIM_MEMORY_RUNNING_CRITICAL) {
			if (mapListener != null) {
				mapListener.resetAll();
			}
			webViewState = WebViewState.wvNotLoaded;
		}
		super.onTrimMemory(level);
	}

	//
	// StoreHost Methods
	//
	@Override
	public void setTabIndex(int index) {
		// Do nothing
	}

	@Override
	public void setActionbarTitle() {
		updateActionBarTitle();
	}

	@Override
	public void willShow() {
		updateActionBarTitle();
		// Refresh turf transparency
		TurfWarsApplication tw = TurfWarsApplication.getInstance();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(tw);
		// Transparency is stored as a string preference and parsed to a float, which is 0.0 when
		// the preference is unset.
		TurfTileProvider.setTileScale(Float.valueOf(prefs.getString("pref_turf_transparency", "0.0")));
	}

	@Override
	public void willHide() {
	}


}
