// Stand-in for Google Maps' PolylineOptions; nothing is drawn.
package com.google.android.gms.maps.model;

public class PolylineOptions {
    public PolylineOptions color(int color) {
        return this;
    }
}
