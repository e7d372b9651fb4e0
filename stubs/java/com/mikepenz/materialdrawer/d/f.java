// Stand-in for Material Drawer's divider item: a thin grey line between groups of items.
package com.mikepenz.materialdrawer.d;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mikepenz.materialdrawer.d.a.a_2;

public class f implements a_2 {

    @Override
    public long c() {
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
