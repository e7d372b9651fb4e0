// Stand-in for Google Play services' app indexing API (a Google service, not rebuilt): starting
// and ending a view action records nothing.
package com.google.android.gms.a;

public class c {

    public void a(com.google.android.gms.common.api.c client, a_2 accion) {
    }

    public void b(com.google.android.gms.common.api.c client, a_2 accion) {
    }
}
