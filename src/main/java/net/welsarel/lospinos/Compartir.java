package net.welsarel.lospinos;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Share screen: the exit handlers close it through finishActivity while compartirOpen is set.
 */
public class Compartir extends AppCompatActivity {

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
