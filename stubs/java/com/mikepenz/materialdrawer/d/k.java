// Stand-in for Material Drawer's primary drawer item: a named item with a colour, an icon name and
// an identifier, shown as a line of text.
package com.mikepenz.materialdrawer.d;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.materialdrawer.d.a.a_2;

public class k implements a_2 {
    private int nombre;
    private int color = Color.BLACK;
    private FontAwesome.a_2 icono;
    private long identificador = -1;

    public k a(int nombre) {
        this.nombre = nombre;
        return this;
    }

    public k b(int color) {
        this.color = color;
        return this;
    }

    public k a(FontAwesome.a_2 icono) {
        this.icono = icono;
        return this;
    }

    public k a(long identificador) {
        this.identificador = identificador;
        return this;
    }

    @Override
    public long c() {
        return identificador;
    }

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
