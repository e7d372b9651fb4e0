// Stand-in for Google Maps' UiSettings (the map's getUiSettings()): the six switches the app sets
// (zoom controls, gestures, compass and the like; its calls do not show which is which) have
// nothing to act on in a map that draws nothing.
package com.google.android.gms.maps;

public class UiSettings {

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
