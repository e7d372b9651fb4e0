// Stand-in for Google Maps' LatLngBounds. Its builder a_2 takes the points to include; nothing
// builds the bounds from it, so it keeps none.
package com.google.android.gms.maps.model;

public class LatLngBounds {

    public static class a_2 {

        public a_2 a(LatLng punto) {
            return this;
        }
    }
}
