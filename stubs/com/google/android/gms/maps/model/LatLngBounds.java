// Stand-in for Google Maps' LatLngBounds: the smallest box holding every point included.
package com.google.android.gms.maps.model;

public class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static class Builder {
        private double sur = Double.POSITIVE_INFINITY, norte = Double.NEGATIVE_INFINITY;
        private double oeste = Double.POSITIVE_INFINITY, este = Double.NEGATIVE_INFINITY;

        /**
         * Longitude is a plain min and max in this stub, unlike Google Maps, whose builder can
         * wrap the box across the 180th meridian.
         */
        public Builder include(LatLng punto) {
            sur = Math.min(sur, punto.latitude);
            norte = Math.max(norte, punto.latitude);
            oeste = Math.min(oeste, punto.longitude);
            este = Math.max(este, punto.longitude);
            return this;
        }

        public LatLngBounds build() {
            if (sur > norte) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(sur, oeste), new LatLng(norte, este));
        }
    }
}
