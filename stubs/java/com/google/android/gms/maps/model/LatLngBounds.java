// Stand-in for Google Maps' LatLngBounds. Its Builder takes the points to include; nothing
// builds the bounds from it, so it keeps none.
package com.google.android.gms.maps.model;

public class LatLngBounds {

    public static class Builder {

        public Builder include(LatLng punto) {
            return this;
        }
    }
}
