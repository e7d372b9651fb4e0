// Stand-in for Google Play services' app indexing API (a Google service, not rebuilt): starting
// and ending a view action records nothing.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public class AppIndexApi {

    public void start(GoogleApiClient client, Action accion) {
    }

    public void end(GoogleApiClient client, Action accion) {
    }
}
