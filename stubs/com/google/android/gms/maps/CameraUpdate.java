// Stand-in for Google Maps' CameraUpdate: the bounds the camera is to show, and its padding.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdate {
    public final LatLngBounds limites;
    public final int margen;

    CameraUpdate(LatLngBounds limites, int margen) {
        this.limites = limites;
        this.margen = margen;
    }
}
