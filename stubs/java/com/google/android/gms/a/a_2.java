// Stand-in for Google Play services' app indexing action (a Google service, not rebuilt).
package com.google.android.gms.a;

import android.net.Uri;

public class a_2 {

    public static a_2 a(String tipo, String nombre, Uri web, Uri app) {
        return new a_2();
    }
}
