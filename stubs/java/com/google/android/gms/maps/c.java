// Stand-in for Google Maps' map (renamed c; a renderer, not rebuilt): it draws nothing and keeps
// the map type, the my-location switch, the camera and the markers added until they are removed.
// A marker's info window is the view the app's adapter builds, shown in the map's panel.
package com.google.android.gms.maps;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class c {
    public final List<com.google.android.gms.maps.model.c> marcadores = new ArrayList<>();
    public int tipo = 1;
    public boolean miUbicacion;
    public CameraPosition camara;
    private final FrameLayout panel;
    private final h ajustes = new h();
    private a_2 adaptador;
    private View ventana;

    public interface a_2 {
        View a(com.google.android.gms.maps.model.c marker);

        View b(com.google.android.gms.maps.model.c marker);
    }

    c(FrameLayout panel) {
        this.panel = panel;
    }

    public h b() {
        return ajustes;
    }

    public void a(int tipo) {
        this.tipo = tipo;
    }

    public void a(boolean miUbicacion) {
        this.miUbicacion = miUbicacion;
    }

    public void a(a_2 adaptador) {
        this.adaptador = adaptador;
    }

    public com.google.android.gms.maps.model.c a(MarkerOptions opciones) {
        com.google.android.gms.maps.model.c marcador = new com.google.android.gms.maps.model.c(this, opciones);
        marcadores.add(marcador);
        return marcador;
    }

    public void a(a actualizacion) {
        camara = actualizacion.posicion;
    }

    /** Called by a marker that is removed. */
    public void quitar(com.google.android.gms.maps.model.c marcador) {
        marcadores.remove(marcador);
    }

    /** Called by a marker whose info window is shown: the adapter's view replaces the last one. */
    public void mostrarVentana(com.google.android.gms.maps.model.c marcador) {
        View vista = adaptador == null ? null : adaptador.a(marcador);
        if (vista == null && adaptador != null) {
            vista = adaptador.b(marcador);
        }
        if (ventana != null) {
            panel.removeView(ventana);
        }
        ventana = vista;
        if (vista != null) {
            vista.setBackgroundColor(0xFFFFFFFF);
            panel.addView(vista, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }
}
