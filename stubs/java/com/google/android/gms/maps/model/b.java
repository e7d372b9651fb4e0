// Stand-in for Google Maps' BitmapDescriptorFactory (renamed b): an icon from a drawable resource.
package com.google.android.gms.maps.model;

public class b {

    public static a a(int recurso) {
        return new a(recurso);
    }
}
