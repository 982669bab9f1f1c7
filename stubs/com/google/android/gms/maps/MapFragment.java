// Stands in for the Google Maps SDK (com.google.android.gms.maps.MapFragment): a plain FrameLayout whose
// GoogleMap keeps state and calls back, and draws nothing.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {
    public GoogleMapOptions options;
    private OnMapReadyCallback pendingCallback;

    public static MapFragment newInstance(GoogleMapOptions options) {
        MapFragment fragment = new MapFragment();
        fragment.options = options;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (pendingCallback != null) {
            deliver(view);
        }
    }

    /** Posts onMapReady with a GoogleMap over this fragment's view, once the view exists. */
    public void getMapAsync(OnMapReadyCallback callback) {
        // Only the latest callback is kept, so a second call before the view exists drops the
        // first, while the SDK calls every callback; the SDK's main-thread check is also skipped.
        pendingCallback = callback;
        if (getView() != null) {
            deliver(getView());
        }
    }

    private void deliver(final View view) {
        final OnMapReadyCallback callback = pendingCallback;
        pendingCallback = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(new GoogleMap(view));
            }
        });
    }
}
