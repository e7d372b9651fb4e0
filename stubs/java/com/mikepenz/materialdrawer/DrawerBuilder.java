// Stand-in for Material Drawer's DrawerBuilder: it collects the drawer's parts, and build()
// builds it.
package com.mikepenz.materialdrawer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

public class DrawerBuilder {
    Activity activity;
    Toolbar toolbar;
    boolean conmutador;
    AccountHeader encabezado;
    IDrawerItem[] elementos = {};
    Drawer.OnDrawerNavigationListener navegacion;
    Drawer.OnDrawerItemClickListener seleccion;
    Bundle estado;
    boolean primeraVez;

    public DrawerBuilder withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public DrawerBuilder withToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
        return this;
    }

    public DrawerBuilder withActionBarDrawerToggle(boolean conmutador) {
        this.conmutador = conmutador;
        return this;
    }

    public DrawerBuilder withAccountHeader(AccountHeader encabezado) {
        this.encabezado = encabezado;
        return this;
    }

    /**
     * Each call replaces the items; the library's addDrawerItems appends to earlier ones.
     */
    public DrawerBuilder addDrawerItems(IDrawerItem... elementos) {
        this.elementos = elementos;
        return this;
    }

    public DrawerBuilder withOnDrawerNavigationListener(Drawer.OnDrawerNavigationListener navegacion) {
        this.navegacion = navegacion;
        return this;
    }

    public DrawerBuilder withOnDrawerItemClickListener(Drawer.OnDrawerItemClickListener seleccion) {
        this.seleccion = seleccion;
        return this;
    }

    public DrawerBuilder withSavedInstance(Bundle estado) {
        this.estado = estado;
        return this;
    }

    public DrawerBuilder withShowDrawerOnFirstLaunch(boolean primeraVez) {
        this.primeraVez = primeraVez;
        return this;
    }

    /**
     * A toolbar is required here, as the drawer sets its navigation button; the library's builder
     * also works without one.
     */
    public Drawer build() {
        return new Drawer(this);
    }
}
