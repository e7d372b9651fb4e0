// Stand-in for the support library's fragment manager, as returned by f.f(): it hands on to the
// framework FragmentManager.
package android.support.v7.a;

import android.app.Fragment;
import android.app.FragmentManager;

public class g {
    private final FragmentManager manager;

    g(FragmentManager manager) {
        this.manager = manager;
    }

    public Fragment a(int id) {
        return manager.findFragmentById(id);
    }
}
