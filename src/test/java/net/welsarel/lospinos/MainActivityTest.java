package net.welsarel.lospinos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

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

    /** Class names of the screens the activity started, leaving out the permission request. */
    static java.util.List<String> abiertas(android.app.Activity actividad) {
        java.util.List<String> nombres = new java.util.ArrayList<>();
        for (Intent i; (i = shadowOf(actividad).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null) {
                nombres.add(i.getComponent().getClassName());
            }
        }
        return nombres;
    }

    static SharedPreferences prefs(String nombre) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(nombre, 0);
    }

    @Test
    public void unCodigoValidoAbreElMapaYSeGuardaUnaVez() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ingresar(main, "PINOS-001");
        assertEquals("Datos Correctos; redireccionando...", ShadowToast.getTextOfLatestToast());
        assertEquals("PINOS-001", prefs("MONFORM1").getString("fPass", null));
        assertEquals("nulo:PINOS-001", prefs("MONFORM2").getString("tokens", null));
        assertEquals(java.util.List.of(MapaActivity.class.getName()), abiertas(main));

        ingresar(main, "PINOS-001");
        assertEquals("nulo:PINOS-001", prefs("MONFORM2").getString("tokens", null));
        ingresar(main, "PINOS-002");
        assertEquals("nulo:PINOS-001,nulo:PINOS-002", prefs("MONFORM2").getString("tokens", null));
    }

    @Test
    public void unCodigoDesconocidoGastaIntentosHastaBloquear() {
        usarMac("02:00:00:00:01:01");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView intentos = main.findViewById(R.id.textViewIntentos);
        ingresar(main, "NO-EXISTE");
        assertEquals("Código de acceso no válido.", ShadowToast.getTextOfLatestToast());
        assertEquals("Intentos Restantes: 2", intentos.getText().toString());
        ingresar(main, "NO-EXISTE");
        assertTrue(main.findViewById(R.id.botonIngresar).isEnabled());
        ingresar(main, "NO-EXISTE");
        assertEquals("Intentos Restantes: 0", intentos.getText().toString());
        assertFalse(main.findViewById(R.id.botonIngresar).isEnabled());
        assertEquals(View.GONE, main.findViewById(R.id.botonIngresar).getVisibility());
        assertFalse(main.findViewById(R.id.formContrasena).isEnabled());
        assertTrue(abiertas(main).isEmpty());

        // The server now blocks this device: a new screen shows its long reason.
        ingresar(Robolectric.buildActivity(MainActivity.class).setup().get(), "PINOS-001");
        assertEquals("Demasiados intentos fallidos, el acceso se bloquea por 15 minutos.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unCampoVacioNoEnviaNada() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.retryCount = 0;
        ingresar(main, "   ");
        assertEquals("Por favor ingrese su Token de Acceso.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, MainActivity.retryCount);
        assertTrue(abiertas(main).isEmpty());
    }

    @Test
    public void sinRedSoloQuedaSalir() {
        Context contexto = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) contexto.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView aviso = main.findViewById(R.id.textViewIntentos);
        assertEquals("Para usar la App necesita estar conectado a Internet", aviso.getText().toString());
        assertEquals(View.VISIBLE, aviso.getVisibility());
        assertFalse(main.findViewById(R.id.botonIngresar).isEnabled());
        assertEquals(View.GONE, main.findViewById(R.id.formContrasena).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.botonRegistros).getVisibility());
    }

    @Test
    public void registrosSoloConCodigosGuardadosYSalirTermina() {
        MainActivity sinCodigos = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, sinCodigos.findViewById(R.id.botonRegistros).getVisibility());

        prefs("MONFORM2").edit().putString("tokens", "nulo:PINOS-001").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View registros = main.findViewById(R.id.botonRegistros);
        assertEquals(View.VISIBLE, registros.getVisibility());
        registros.performClick();
        assertEquals(java.util.List.of(TokensRegistrados.class.getName()), abiertas(main));

        main.findViewById(R.id.botonSalir).performClick();
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void elPrimerArranqueEscribeLaConfiguracionPorDefecto() {
        Robolectric.buildActivity(MainActivity.class).setup();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertEquals("15000", prefs.getString("listIntervalo", null));
        assertEquals("800", prefs.getString("listAlarmaDistancia", null));
        assertEquals("alarm4", prefs.getString("listTipoAlarma", null));
        assertEquals("1", prefs.getString("listTipoMapa", null));
        assertEquals("1", prefs.getString("listAlarma", null));
    }
}
