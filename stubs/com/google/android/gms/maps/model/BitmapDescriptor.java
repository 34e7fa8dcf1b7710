// Stand-in for Google Maps' BitmapDescriptor: the marker's picture.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    final Bitmap imagen;

    BitmapDescriptor(Bitmap imagen) {
        this.imagen = imagen;
    }
}
