// Stand-in for Google Maps' BitmapDescriptorFactory.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {
    /**
     * Works with no map initialized, unlike Google Maps, where this factory throws until then.
     */
    public static BitmapDescriptor fromBitmap(Bitmap imagen) {
        return new BitmapDescriptor(imagen);
    }
}
