// Stand-in for Google Maps' BitmapDescriptor: the drawable resource a marker's icon comes from.
package com.google.android.gms.maps.model;

public class a {
    public final int recurso;

    a(int recurso) {
        this.recurso = recurso;
    }
}
