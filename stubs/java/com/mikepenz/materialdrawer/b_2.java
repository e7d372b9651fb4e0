// Stand-in for Material Drawer's account header builder: a header that shows one drawable.
package com.mikepenz.materialdrawer;

import android.app.Activity;
import android.os.Bundle;

public class b_2 {
    private Activity activity;
    private int imagen;

    public b_2 a(Activity activity) {
        this.activity = activity;
        return this;
    }

    public b_2 a(int imagen) {
        this.imagen = imagen;
        return this;
    }

    public b_2 a(boolean compacto) {
        return this;
    }

    public b_2 a(Bundle savedInstanceState) {
        return this;
    }

    public a_2 a() {
        return new a_2(activity, imagen);
    }
}
