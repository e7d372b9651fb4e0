// Stand-in for Google Maps' UI settings (the map's b()): the six switches the app sets (zoom
// controls, gestures, compass and the like) have nothing to act on in a map that draws nothing.
package com.google.android.gms.maps;

public class h {

    public void a(boolean v) {
    }

    public void b(boolean v) {
    }

    public void c(boolean v) {
    }

    public void d(boolean v) {
    }

    public void e(boolean v) {
    }

    public void f(boolean v) {
    }
}
