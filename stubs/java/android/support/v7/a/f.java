// Stand-in for the support library's activity base class, which the app calls by its renamed
// name. It is a framework Activity; the toolbar becomes the framework action bar.
package android.support.v7.a;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class f extends Activity {

    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public g f() {
        return new g(getFragmentManager());
    }
}
