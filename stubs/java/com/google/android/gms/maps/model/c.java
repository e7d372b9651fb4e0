// Stand-in for Google Maps' Marker (renamed c): removal, title, snippet and its info window.
package com.google.android.gms.maps.model;

public class c {
    public final MarkerOptions opciones;
    private final com.google.android.gms.maps.c mapa;

    public c(com.google.android.gms.maps.c mapa, MarkerOptions opciones) {
        this.mapa = mapa;
        this.opciones = opciones;
    }

    public void a() {
        mapa.quitar(this);
    }

    public String b() {
        return opciones.titulo;
    }

    public String c() {
        return opciones.fragmento;
    }

    public void d() {
        mapa.mostrarVentana(this);
    }
}
