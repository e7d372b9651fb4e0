// Stand-in for Google Play services' app indexing entry point (renamed b; a Google service, not
// rebuilt): its Api handle and the indexing calls, which record nothing.
package com.google.android.gms.a;

public class b {
    public static final com.google.android.gms.common.api.a a = new com.google.android.gms.common.api.a();
    public static final c c = new c();
}
