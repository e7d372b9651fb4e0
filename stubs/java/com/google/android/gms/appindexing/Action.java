// Stand-in for Google Play services' app indexing Action (a Google service, not rebuilt).
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Action {

    public static Action newAction(String tipo, String nombre, Uri web, Uri app) {
        return new Action();
    }
}
