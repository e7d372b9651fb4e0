// Stand-in for Material Drawer's account header: the header image at the top of the drawer. It
// keeps no state, so saving leaves the bundle as it is.
package com.mikepenz.materialdrawer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

public class a_2 {
    final ImageView vista;

    a_2(Activity activity, int imagen) {
        vista = new ImageView(activity);
        vista.setImageResource(imagen);
        vista.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    public Bundle a(Bundle outState) {
        return outState;
    }
}
