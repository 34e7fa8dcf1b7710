// Stand-in for Google Maps' PolylineOptions.
package com.google.android.gms.maps.model;

public class PolylineOptions {
    private int color;

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }
}
