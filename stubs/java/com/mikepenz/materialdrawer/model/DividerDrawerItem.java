// Stand-in for Material Drawer's DividerDrawerItem: a thin grey line between groups of items.
package com.mikepenz.materialdrawer.model;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

public class DividerDrawerItem implements IDrawerItem {

    @Override
    public long getIdentifier() {
        // Always -1 here; the library's items, dividers included, can be given an identifier.
        return -1;
    }

    @Override
    public View vista(Context context) {
        View linea = new View(context);
        linea.setBackgroundColor(Color.LTGRAY);
        linea.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
        return linea;
    }
}
