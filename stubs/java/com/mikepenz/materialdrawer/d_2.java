// Stand-in for Material Drawer's drawer builder: it collects the drawer's parts, and e() builds it.
package com.mikepenz.materialdrawer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

public class d_2 {
    Activity activity;
    Toolbar toolbar;
    boolean conmutador;
    a_2 encabezado;
    com.mikepenz.materialdrawer.d.a.a_2[] elementos = {};
    c_2.d navegacion;
    c_2.a_2 seleccion;
    Bundle estado;
    boolean primeraVez;

    public d_2 a(Activity activity) {
        this.activity = activity;
        return this;
    }

    public d_2 a(Toolbar toolbar) {
        this.toolbar = toolbar;
        return this;
    }

    public d_2 a(boolean conmutador) {
        this.conmutador = conmutador;
        return this;
    }

    public d_2 a(a_2 encabezado) {
        this.encabezado = encabezado;
        return this;
    }

    public d_2 a(com.mikepenz.materialdrawer.d.a.a_2... elementos) {
        this.elementos = elementos;
        return this;
    }

    public d_2 a(c_2.d navegacion) {
        this.navegacion = navegacion;
        return this;
    }

    public d_2 a(c_2.a_2 seleccion) {
        this.seleccion = seleccion;
        return this;
    }

    public d_2 a(Bundle estado) {
        this.estado = estado;
        return this;
    }

    public d_2 b(boolean primeraVez) {
        this.primeraVez = primeraVez;
        return this;
    }

    public c_2 e() {
        return new c_2(this);
    }
}
