// Stand-in for Google Play services' API client (renamed c; a Google service, not rebuilt): there
// is nothing to connect to, so connecting and disconnecting do nothing.
package com.google.android.gms.common.api;

import android.content.Context;

public class c {

    public void e() {
    }

    public void g() {
    }

    public static class a_2 {

        public a_2(Context context) {
        }

        public a_2 a(a api) {
            return this;
        }

        public c b() {
            return new c();
        }
    }
}
