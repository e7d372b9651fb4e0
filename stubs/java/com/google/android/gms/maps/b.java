// Stand-in for Google Maps' camera update factory (renamed b).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public class b {

    public static a a(CameraPosition posicion) {
        return new a(posicion);
    }
}
