// Stand-in for Google Maps' MarkerOptions.
package com.google.android.gms.maps.model;

public class MarkerOptions {
    private LatLng posicion;
    private String titulo;

    public MarkerOptions position(LatLng posicion) {
        this.posicion = posicion;
        return this;
    }

    /**
     * This stub ignores the anchor, unlike Google Maps, which stores it.
     */
    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions title(String titulo) {
        this.titulo = titulo;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icono) {
        return this;
    }

    public LatLng getPosition() {
        return posicion;
    }

    public String getTitle() {
        return titulo;
    }
}
