// Stand-in for Google Maps' GoogleMap; nothing is drawn. It keeps the markers it was given,
// the camera it was moved to and the info-window listener, so a run can see them and tap
// a marker's info window.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private final List<Marker> marcadores = new ArrayList<Marker>();
    private CameraUpdate camara;
    private OnInfoWindowClickListener listenerVentana;

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public void clear() {
        marcadores.clear();
    }

    public Marker addMarker(MarkerOptions opciones) {
        Marker marcador = new Marker(opciones.getPosition(), opciones.getTitle());
        marcadores.add(marcador);
        return marcador;
    }

    /**
     * Bounds are accepted before layout; Maps throws for newLatLngBounds while the map has zero
     * size.
     */
    public void moveCamera(CameraUpdate camara) {
        this.camara = camara;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        listenerVentana = listener;
    }

    public List<Marker> getMarcadores() {
        return marcadores;
    }

    public CameraUpdate getCamara() {
        return camara;
    }

    /** What a tap on the info window of a marker does. */
    public void pulsarVentanaInfo(Marker marcador) {
        if (listenerVentana != null) {
            listenerVentana.onInfoWindowClick(marcador);
        }
    }
}
