// Stand-in for Google Maps' SupportMapFragment (Play services, not served on Maven Central);
// the map renderer is not rebuilt. A framework Fragment, usable by the <fragment> tag, that
// hands its GoogleMap to the callback on the main thread, as the real one does.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The Maps class extends the support library Fragment instead.
 */
public class SupportMapFragment extends Fragment {
    private final GoogleMap mapa = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup contenedor, Bundle estado) {
        return new FrameLayout(inflater.getContext());
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(mapa));
    }
}
