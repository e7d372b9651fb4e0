// Stand-in for Google Maps' GoogleMap (a renderer, not rebuilt): it draws nothing and keeps
// the map type, the my-location switch, the camera and the markers added until they are removed.
// A marker's info window is the view the app's adapter builds, shown in the map's panel.
package com.google.android.gms.maps;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;
    public final List<Marker> marcadores = new ArrayList<>();
    public int tipo = MAP_TYPE_NORMAL;
    public boolean miUbicacion;
    public CameraPosition camara;
    private final FrameLayout panel;
    private final UiSettings ajustes = new UiSettings();
    private InfoWindowAdapter adaptador;
    private View ventana;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    GoogleMap(FrameLayout panel) {
        this.panel = panel;
    }

    public UiSettings getUiSettings() {
        return ajustes;
    }

    public void setMapType(int tipo) {
        this.tipo = tipo;
    }

    public void setMyLocationEnabled(boolean miUbicacion) {
        this.miUbicacion = miUbicacion;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adaptador) {
        this.adaptador = adaptador;
    }

    public Marker addMarker(MarkerOptions opciones) {
        Marker marcador = new Marker(this, opciones);
        marcadores.add(marcador);
        return marcador;
    }

    public void moveCamera(CameraUpdate actualizacion) {
        camara = actualizacion.posicion;
    }

    /** Called by a marker that is removed. */
    public void quitar(Marker marcador) {
        marcadores.remove(marcador);
    }

    /** Called by a marker whose info window is shown: the adapter's view replaces the last one. */
    public void mostrarVentana(Marker marcador) {
        View vista = adaptador == null ? null : adaptador.getInfoWindow(marcador);
        if (vista == null && adaptador != null) {
            vista = adaptador.getInfoContents(marcador);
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
