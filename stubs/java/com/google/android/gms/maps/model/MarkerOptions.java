// Stand-in for Google Maps' MarkerOptions: position, title, snippet and icon of a marker.
package com.google.android.gms.maps.model;

/**
 * Keeps four options; the library also has anchor, alpha and others.
 */
public class MarkerOptions {
    public LatLng posicion;
    public String titulo;
    public String fragmento;
    public BitmapDescriptor icono;

    public MarkerOptions position(LatLng posicion) {
        this.posicion = posicion;
        return this;
    }

    public MarkerOptions title(String titulo) {
        this.titulo = titulo;
        return this;
    }

    public MarkerOptions snippet(String fragmento) {
        this.fragmento = fragmento;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icono) {
        this.icono = icono;
        return this;
    }
}
