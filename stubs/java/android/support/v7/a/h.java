// Stand-in for the support library's AppCompat delegate (renamed h), used by Configuracion. The
// toolbar becomes the activity's framework action bar and layouts go into the activity's window;
// the lifecycle calls have nothing to do on the framework.
package android.support.v7.a;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

public class h {
    private final Activity activity;

    private h(Activity activity) {
        this.activity = activity;
    }

    public static h a(Activity activity, Object callback) {
        return new h(activity);
    }

    public void a(Toolbar toolbar) {
        activity.setActionBar(toolbar);
    }

    public void b(int layoutResId) {
        activity.getWindow().setContentView(layoutResId);
    }

    public void h() {
    }

    public void a(Bundle savedInstanceState) {
    }

    public void b(Bundle savedInstanceState) {
    }

    public void c() {
    }

    public void d() {
    }

    public void f() {
    }
}
