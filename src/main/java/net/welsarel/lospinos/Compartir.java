package net.welsarel.lospinos;

import android.app.Activity;
import android.os.Bundle;

/**
 * Share screen: the exit handlers close it through finishActivity while compartirOpen is set.
 */
public class Compartir extends android.support.v7.a.f {

    /**
     * Set in onCreate; finishActivity requires that onCreate has already run.
     */
    private static Activity activity;

    public static void finishActivity() {
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
    }
}
