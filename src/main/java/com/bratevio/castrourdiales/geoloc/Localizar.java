/*
 * Builds a maps route URL to destino and opens it with a view intent. When fine-location
 * permission is granted, the start point is the newest last-known fix across the enabled
 * providers. Without the permission, or with no fix at all, the URL carries only the destination.
 */
package com.bratevio.castrourdiales.geoloc;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

/** Como llegar: abre la ruta hasta destino ("lat,lon") desde la ultima posicion conocida. */
public class Localizar {

    public Localizar(Activity activity, String pantalla, String destino, boolean modo) {
        String url = "https://maps.google.com/maps?daddr=" + destino;
        if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            Location ultima = null;
            for (String proveedor : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(proveedor);
                // The newest fix wins, not the most accurate one: a network fix at time 5000
                // replaces a GPS fix at 1000. Providers with no stored fix return null and are
                // skipped.
                if (l != null && (ultima == null || l.getTime() > ultima.getTime())) {
                    ultima = l;
                }
            }
            if (ultima != null) {
                url = "https://maps.google.com/maps?saddr=" + ultima.getLatitude() + "," + ultima.getLongitude() + "&daddr=" + destino;
            }
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
