// Stand-in for Material Drawer's drawer item interface: the item's identifier, and the view the
// drawer shows for it.
package com.mikepenz.materialdrawer.d.a;

import android.content.Context;
import android.view.View;

public interface a_2 {

    long c();

    View vista(Context context);
}
