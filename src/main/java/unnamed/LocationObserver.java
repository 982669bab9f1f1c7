package unnamed;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;

import java.util.Observable;
import java.util.Observer;

// Waits for location updates and moves the map there on the main thread
public class LocationObserver implements Observer {
	public final GoogleMap map;

	/**
	 * owner is not kept. Only the map is used by the posted task.
	 */
	public LocationObserver(MapFragment owner, GoogleMap map) {
		this.map = map;
	}

	@Override
	public void update(Observable observable, Object data) {
		// Non-Location payloads are ignored. Every fix posts its own task and recentres the map.
		if (data instanceof Location) {
			Location loc = (Location)data;
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new CenterOnLocationTask(this, loc));
		}
	}
}
