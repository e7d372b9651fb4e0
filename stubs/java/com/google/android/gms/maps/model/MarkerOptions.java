// Stand-in for Google Maps' MarkerOptions: position, title, snippet and icon of a marker.
package com.google.android.gms.maps.model;

public class MarkerOptions {
    public LatLng posicion;
    public String titulo;
    public String fragmento;
    public a icono;

    public MarkerOptions a(LatLng posicion) {
        this.posicion = posicion;
        return this;
    }

    public MarkerOptions a(String titulo) {
        this.titulo = titulo;
        return this;
    }

    public MarkerOptions b(String fragmento) {
        this.fragmento = fragmento;
        return this;
    }

    public MarkerOptions a(a icono) {
        this.icono = icono;
        return this;
    }
}
