/*
 * Registers this object for GPS fixes with the location service taken from MainActivity's
 * application context. It keeps the latest fix in its own fields and, when MainActivity reports a
 * network, copies it into MainActivity's static latitude and longitude. startUpdates must be
 * called before any fix arrives. Enabling the provider calls startUpdates again, and pendingCount
 * is set to 1 on registration or enable and to 0 on disable.
 */
package net.welsarel.lospinos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public class GpsTracker extends Activity implements LocationListener {
    private LocationManager locationManager;
    private Double latitude;
    private Double longitude;
    private static Activity activity;

    public void startUpdates() {
        locationManager = (LocationManager) MainActivity.appContext.getSystemService(Context.LOCATION_SERVICE);
        activity = this;

        try {
            // Fixes arrive at most every 30 s and only after a move of 30 m; if registration
            // throws, the exception is swallowed and pendingCount keeps its old value.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30000L, 30.0F, this);
            MainActivity.pendingCount = 1;
        } catch (Exception e) { }
    }

    @SuppressLint("SimpleDateFormat")
    @Override public void onLocationChanged(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();

        if (MainActivity.isNetworkAvailable()) {
            Log.i("Mi Ubicacion", "- Iniciando Monitoreo GPS.");
            Log.i("Mi Ubicacion", "- Latitud: " + latitude + ", Longitud: " + longitude);
            MainActivity.latitude = latitude;
            MainActivity.longitude = longitude;
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String s) {
        MainActivity.pendingCount = 1;
        startUpdates();
    }

    @Override
    public void onProviderDisabled(String s) {
        MainActivity.pendingCount = 0;
    }

}
