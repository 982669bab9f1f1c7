/*
 * Turns a connection failure into a failed promise.
 */
package unnamed;

import com.google.android.gms.common.ConnectionResult;

public final class ConnectionFailureListener implements ConnectionClient.FailureListener {

	public final Promise promise;

	public ConnectionFailureListener(ConnectionClient client, Promise promise) {
		this.promise = promise;
	}

	@Override
	public final void onConnectionFailed(ConnectionResult result) {
		// The ConnectionResult details are not carried over; the promise only gets a generic
		// RuntimeException.
		this.promise.setException(new RuntimeException("Connection failed."));
	}
}
