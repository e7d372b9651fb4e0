// Stand-in for Material Drawer's AccountHeader: the header image at the top of the drawer. It
// keeps no state, so saving leaves the bundle as it is.
package com.mikepenz.materialdrawer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

public class AccountHeader {
    final ImageView vista;

    AccountHeader(Activity activity, int imagen) {
        vista = new ImageView(activity);
        vista.setImageResource(imagen);
        vista.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    public Bundle saveInstanceState(Bundle outState) {
        return outState;
    }
}
