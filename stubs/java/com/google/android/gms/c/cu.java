// Stand-in for a Google Play services helper (renamed cu) that runs a task on the main thread.
package com.google.android.gms.c;

import android.os.Handler;
import android.os.Looper;

public class cu {

    public static void a(Runnable tarea) {
        new Handler(Looper.getMainLooper()).post(tarea);
    }
}
