package unnamed;

import android.location.Location;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

// Centres the map on the given location and turns on the my-location layer
public class CenterOnLocationTask implements Runnable {
	public final LocationObserver observer;
	public final Location location;

	public CenterOnLocationTask(LocationObserver observer, Location location) {
		this.observer = observer;
		this.location = location;
	}

	@Override
	public void run() {
		// Zoom level 14 centred on the fix. This must run on the main thread, which is why
		// LocationObserver posts it.
		CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 14);
		observer.map.moveCamera(zoom);
		try {
			observer.map.setMyLocationEnabled(true);
			observer.map.getUiSettings().setMyLocationButtonEnabled(true);
		}
		catch (SecurityException e) {
			// Without the location permission the my-location layer simply stays off
		}
	}
}
