// Stand-in for the support library's ContextCompat (renamed b): the context's permission check.
package android.support.v4.b;

import android.content.Context;

public class b {

    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
