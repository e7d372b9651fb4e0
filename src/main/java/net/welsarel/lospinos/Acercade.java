/*
 * Shows the about text, with MainActivity.appVersion filled in, under a toolbar with a white
 * title. onCreate sets MainActivity.acercadeOpen and keeps this instance in a static field, so
 * that finishActivity can close the screen from another class. Pressing Back finishes the screen
 * and starts MainActivity.
 */
package net.welsarel.lospinos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Help screen opened from the drawer: names the app and its version.
 */
public class Acercade extends AppCompatActivity {

    /**
     * Holds the last instance created, set in onCreate, so finishActivity needs onCreate to have
     * run at least once.
     */
    private static Activity activity;

    public static void finishActivity() {
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acercade_main);
        MainActivity.acercadeOpen = true;
        activity = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        TextView texto = (TextView) findViewById(R.id.txvAcercade);
        // acercade_texto is a format string, and the version is its only argument.
        texto.setText(getString(R.string.acercade_texto, MainActivity.appVersion));
    }

    public boolean onKeyDown(int keyCode, KeyEvent e) {
        // Only Back is consumed, and it returns to MainActivity.
        super.onKeyDown(keyCode, e);
        boolean tecla = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            tecla = true;
            Intent intent = new Intent(this, MainActivity.class);
            finish();
            startActivity(intent);
        }
        return tecla;
    }
}
