// Stand-in for Material Drawer's PrimaryDrawerItem: a named item with a colour, an icon name and
// an identifier, shown as a line of text.
package com.mikepenz.materialdrawer.model;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

public class PrimaryDrawerItem implements IDrawerItem {
    private int nombre;
    private int color = Color.BLACK;
    private FontAwesome.Icon icono;
    private long identificador = -1;

    public PrimaryDrawerItem withName(int nombre) {
        this.nombre = nombre;
        return this;
    }

    public PrimaryDrawerItem withTextColor(int color) {
        this.color = color;
        return this;
    }

    public PrimaryDrawerItem withIcon(FontAwesome.Icon icono) {
        this.icono = icono;
        return this;
    }

    public PrimaryDrawerItem withIdentifier(long identificador) {
        this.identificador = identificador;
        return this;
    }

    @Override
    public long getIdentifier() {
        return identificador;
    }

    /**
     * The icon is kept but not drawn, unlike the library, which shows it before the name.
     */
    @Override
    public View vista(Context context) {
        TextView texto = new TextView(context);
        texto.setText(nombre);
        texto.setTextColor(color);
        texto.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        texto.setPadding(48, 36, 48, 36);
        return texto;
    }
}
