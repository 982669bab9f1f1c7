/*
 * Produces NetworkState snapshots from ConnectivityManager and pushes a fresh one whenever the
 * platform reports a change. getInitialState builds the whole snapshot from scratch; the network
 * callback (Android N and later) and the connectivity broadcast (earlier releases) both just call
 * setState with it. startTracking and stopTracking choose the same branch by SDK level, so each
 * unregisters what the other registered.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Reads the active network's state. From Android N on it follows the default network callback,
 * before that the connectivity broadcast.
 */
public class NetworkStateTracker extends ConstraintTracker<NetworkState> {
    public final ConnectivityManager connectivityManager;

    public final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
            // The given capabilities are ignored; the active network is queried again so that
            // every path builds the state the same way.
            setState(getInitialState());
        }

        @Override
        public void onLost(Network network) {
            setState(getInitialState());
        }
    };

    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setState(getInitialState());
        }
    };

    public NetworkStateTracker(Context context, TaskExecutor taskExecutor) {
        super(context, taskExecutor);
        connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public NetworkState getInitialState() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // No active network means disconnected.
        boolean connected = info != null && info.isConnected();
        boolean validated = false;
        // getActiveNetwork needs API 23, so on older releases validated stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NetworkCapabilities capabilities =
                    connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            validated = capabilities != null
                    && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        // notRoaming is false when there is no active network, so a disconnected snapshot also
        // reads as roaming.
        return new NetworkState(connected, validated, connectivityManager.isActiveNetworkMetered(),
                info != null && !info.isRoaming());
    }

    @Override
    public void startTracking() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
        } else {
            appContext.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void stopTracking() {
        // Must follow startTracking, since unregistering something that was never registered
        // throws IllegalArgumentException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        } else {
            appContext.unregisterReceiver(receiver);
        }
    }
}
