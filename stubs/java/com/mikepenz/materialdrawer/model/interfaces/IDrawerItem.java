// Stand-in for Material Drawer's IDrawerItem interface: the item's identifier, and the view the
// drawer shows for it.
package com.mikepenz.materialdrawer.model.interfaces;

import android.content.Context;
import android.view.View;

public interface IDrawerItem {

    long getIdentifier();

    View vista(Context context);
}
