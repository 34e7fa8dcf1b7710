// Stand-in for Google Maps' CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {
    /**
     * Works with no map initialized, unlike Google Maps, where this factory throws until then.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds limites, int margen) {
        return new CameraUpdate(limites, margen);
    }
}
