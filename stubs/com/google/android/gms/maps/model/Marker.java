// Stand-in for Google Maps' Marker.
package com.google.android.gms.maps.model;

public class Marker {
    private final LatLng posicion;
    private final String titulo;

    public Marker(LatLng posicion, String titulo) {
        this.posicion = posicion;
        this.titulo = titulo;
    }

    public LatLng getPosition() {
        return posicion;
    }

    public String getTitle() {
        return titulo;
    }
}
