// Stand-in for Google Maps' Marker: removal, title, snippet and its info window.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public class Marker {
    public final MarkerOptions opciones;
    private final GoogleMap mapa;

    public Marker(GoogleMap mapa, MarkerOptions opciones) {
        this.mapa = mapa;
        this.opciones = opciones;
    }

    public void remove() {
        mapa.quitar(this);
    }

    /**
     * Read from its options; unlike the library, no setters exist.
     */
    public String getTitle() {
        return opciones.titulo;
    }

    public String getSnippet() {
        return opciones.fragmento;
    }

    public void showInfoWindow() {
        mapa.mostrarVentana(this);
    }
}
