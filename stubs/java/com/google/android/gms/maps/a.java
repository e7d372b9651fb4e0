// Stand-in for Google Maps' camera update: the camera position it moves to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public class a {
    final CameraPosition posicion;

    a(CameraPosition posicion) {
        this.posicion = posicion;
    }
}
