// Stand-in for Google Play services' app indexing entry point (a Google service, not rebuilt): its
// Api handle and the indexing calls, which record nothing.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public class AppIndex {
    public static final Api API = new Api();
    public static final AppIndexApi AppIndexApi = new AppIndexApi();
}
