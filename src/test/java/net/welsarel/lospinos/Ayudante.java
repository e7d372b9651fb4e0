package net.welsarel.lospinos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests share: the phone's MAC, a login, the screens started, the map and its bar. */
class Ayudante {

    /** The app keeps its state in static fields, which live on from one test to the next. */
    static void reiniciarEstado() {
        MapaActivity.accesoValido = 0;
        MapaActivity.silenciado = 0;
        MapaActivity.retornoMain = 0;
        MapaActivity.estadoAcceso = null;
        MainActivity.pendingCount = 0;
        MainActivity.latitude = 0;
        MainActivity.longitude = 0;
        MainActivity.serviceStarted = 0;
        MainActivity.timerFired = 0;
        MainActivity.acercadeOpen = false;
        MainActivity.configuracionOpen = false;
        MainActivity.tokensOpen = false;
        MainActivity.mapaOpen = false;
        MainActivity.sitioWebOpen = false;
        MainActivity.protocolPrefix = "https://";
    }

    /** Gives the phone its own MAC address, so the server's block of failed logins reaches no other test. */
    static void usarMac(String mac) {
        Context contexto = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress(mac);
        shadowOf((WifiManager) contexto.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    static MainActivity ingresar(MainActivity main, String codigo) {
        ((EditText) main.findViewById(R.id.formContrasena)).setText(codigo);
        main.findViewById(R.id.botonIngresar).performClick();
        return main;
    }

    /** The next screen or action the activity started, leaving out the permission request. */
    static Intent siguiente(Activity actividad) {
        Intent i;
        do {
            i = shadowOf(actividad).getNextStartedActivity();
        } while (i != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction()));
        return i;
    }

    /** Class names of the screens the activity started. */
    static List<String> abiertas(Activity actividad) {
        List<String> nombres = new ArrayList<>();
        for (Intent i; (i = siguiente(actividad)) != null; ) {
            nombres.add(i.getComponent().getClassName());
        }
        return nombres;
    }

    static SharedPreferences prefs(String nombre) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(nombre, 0);
    }

    static void ajustes(String... claveValor) {
        SharedPreferences.Editor editor = android.preference.PreferenceManager
                .getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        for (int i = 0; i < claveValor.length; i += 2) {
            editor.putString(claveValor[i], claveValor[i + 1]);
        }
        editor.commit();
    }

    /** The login screen starts first (it sets the device data), then the map for the saved code. */
    static MapaActivity abrirMapa(String codigo) {
        Robolectric.buildActivity(MainActivity.class).setup();
        prefs("MONFORM1").edit().putString("fPass", codigo).commit();
        MapaActivity.estadoAcceso = null;
        MapaActivity mapa = Robolectric.buildActivity(MapaActivity.class).setup().get();
        esperarPrimerTick(mapa);
        return mapa;
    }

    /** The marker timer's first tick comes 2.5 s after start, from its own thread. */
    static void esperarPrimerTick(MapaActivity mapa) {
        esperar(() -> MapaActivity.estadoAcceso != null || !mapaDe(mapa).marcadores.isEmpty(),
                "the marker timer did not tick");
    }

    /** Timers run on their own threads and post to the main looper: idles it until ready, 10 s at most. */
    static void esperar(BooleanSupplier listo, String siNo) {
        for (int i = 0; i < 100 && !listo.getAsBoolean(); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!listo.getAsBoolean()) {
            throw new AssertionError(siNo);
        }
    }

    static GoogleMap mapaDe(Activity actividad) {
        return ((SupportMapFragment) actividad.getFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    static List<Marker> marcadores(Activity actividad, String titulo) {
        List<Marker> encontrados = new ArrayList<>();
        for (Marker m : mapaDe(actividad).marcadores) {
            if (titulo.equals(m.getTitle())) {
                encontrados.add(m);
            }
        }
        return encontrados;
    }

    /** The bar shown at the bottom of the screen, as "text|action", or null when none is shown. */
    static String barra(Activity actividad) {
        TextView texto = actividad.findViewById(R.id.snackbar_text);
        if (texto == null) {
            return null;
        }
        return texto.getText() + "|" + accionBarra(actividad).getText();
    }

    static Button accionBarra(Activity actividad) {
        return (Button) ((ViewGroup) actividad.findViewById(R.id.snackbar_text).getParent()).getChildAt(1);
    }
}
