// Stand-in for Google Maps' BitmapDescriptor: the drawable resource a marker's icon comes from.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    public final int recurso;

    BitmapDescriptor(int recurso) {
        this.recurso = recurso;
    }
}
