// Stand-in for Google Maps' LatLngBounds; its builder a_2 keeps the points it includes.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class LatLngBounds {

    public static class a_2 {
        private final List<LatLng> puntos = new ArrayList<>();

        public a_2 a(LatLng punto) {
            puntos.add(punto);
            return this;
        }
    }
}
