// Stand-in for Material Drawer's drawer: a panel over the activity's content with the header image
// and the items, opened and closed by the toolbar's navigation button. Clicking an item calls the
// selection listener, and the drawer closes when that returns false. With "show on first launch"
// it opens by itself the first time the app builds a drawer.
package com.mikepenz.materialdrawer;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

public class Drawer {
    private static final String ABIERTO = "drawer_abierto";
    private final LinearLayout panel;

    public interface OnDrawerNavigationListener {
        boolean onNavigationClickListener(View view);
    }

    public interface OnDrawerItemClickListener {
        boolean onItemClick(View view, int position, IDrawerItem item);
    }

    Drawer(final DrawerBuilder datos) {
        DisplayMetrics pantalla = datos.activity.getResources().getDisplayMetrics();
        panel = new LinearLayout(datos.activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(0xFFFFFFFF);
        panel.setClickable(true);
        panel.setElevation(16);
        // Opened and closed only by switching visibility, with no slide animation, no swipe from
        // the screen edge and no scrim that closes it on an outside tap, unlike the library's
        // DrawerLayout.
        panel.setVisibility(View.GONE);
        if (datos.encabezado != null) {
            panel.addView(datos.encabezado.vista, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, Math.round(120 * pantalla.density)));
        }
        for (int i = 0; i < datos.elementos.length; i++) {
            final IDrawerItem item = datos.elementos[i];
            final int position = i;
            View vista = item.vista(datos.activity);
            // Items are never marked as selected here, unlike the library, which highlights the
            // clicked item.
            if (!(item instanceof DividerDrawerItem)) {
                vista.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (datos.seleccion == null || !datos.seleccion.onItemClick(v, position, item)) {
                            closeDrawer();
                        }
                    }
                });
            }
            panel.addView(vista);
        }
        ViewGroup contenido = (ViewGroup) datos.activity.findViewById(android.R.id.content);
        contenido.addView(panel, new FrameLayout.LayoutParams(pantalla.widthPixels * 4 / 5, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        datos.toolbar.setNavigationIcon(android.R.drawable.ic_menu_sort_by_size);
        datos.toolbar.setNavigationContentDescription("Menú");
        datos.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!datos.conmutador) {
                    if (datos.navegacion != null) {
                        datos.navegacion.onNavigationClickListener(v);
                    }
                } else if (isDrawerOpen()) {
                    closeDrawer();
                } else {
                    panel.setVisibility(View.VISIBLE);
                }
            }
        });
        SharedPreferences primera = datos.activity.getSharedPreferences("materialdrawer", 0);
        boolean abrir = datos.estado != null && datos.estado.getBoolean(ABIERTO);
        if (datos.primeraVez && !primera.getBoolean("aprendido", false)) {
            primera.edit().putBoolean("aprendido", true).apply();
            abrir = true;
        }
        if (abrir) {
            panel.setVisibility(View.VISIBLE);
        }
    }

    public boolean isDrawerOpen() {
        return panel.getVisibility() == View.VISIBLE;
    }

    public void closeDrawer() {
        panel.setVisibility(View.GONE);
    }

    /**
     * Only the open flag is saved; the library also keeps the selected item.
     */
    public Bundle saveInstanceState(Bundle outState) {
        outState.putBoolean(ABIERTO, isDrawerOpen());
        return outState;
    }
}
