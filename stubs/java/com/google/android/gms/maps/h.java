// Stand-in for Google Maps' UI settings (the map's b()): it keeps the six switches the app sets.
package com.google.android.gms.maps;

public class h {
    private final boolean[] valores = new boolean[6];

    public void a(boolean v) {
        valores[0] = v;
    }

    public void b(boolean v) {
        valores[1] = v;
    }

    public void c(boolean v) {
        valores[2] = v;
    }

    public void d(boolean v) {
        valores[3] = v;
    }

    public void e(boolean v) {
        valores[4] = v;
    }

    public void f(boolean v) {
        valores[5] = v;
    }
}
