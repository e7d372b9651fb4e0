/*
 * Tests the login screen against the login service the app calls. A valid code is saved as the
 * last code and added once to the list of registered codes before the map opens, while unknown
 * codes use up three attempts and then lock the form. A failed connection, a blank field and a
 * missing network each leave the map closed. The Registros button, Salir and the default settings
 * written on first start are covered too.
 */
package net.welsarel.lospinos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void reiniciar() {
        Ayudante.reiniciarEstado();
    }

    @Test
    public void unCodigoValidoAbreElMapaYSeGuardaUnaVez() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Success stores the code under fPass in MONFORM1 and appends an entry to the
        // comma-separated tokens list in MONFORM2, written as name:code with nulo as the name
        // until the map screen fills one in.
        Ayudante.ingresar(main, "PINOS-001");
        assertEquals("Datos Correctos; redireccionando...", ShadowToast.getTextOfLatestToast());
        assertEquals("PINOS-001", Ayudante.prefs("MONFORM1").getString("fPass", null));
        assertEquals("nulo:PINOS-001", Ayudante.prefs("MONFORM2").getString("tokens", null));
        assertEquals(List.of(MapaActivity.class.getName()), Ayudante.abiertas(main));

        // Entering the same code again leaves the list unchanged, so no duplicate is stored; a new
        // code is appended after a comma.
        Ayudante.ingresar(main, "PINOS-001");
        assertEquals("nulo:PINOS-001", Ayudante.prefs("MONFORM2").getString("tokens", null));
        Ayudante.ingresar(main, "PINOS-002");
        assertEquals("nulo:PINOS-001,nulo:PINOS-002", Ayudante.prefs("MONFORM2").getString("tokens", null));
    }

    @Test
    public void unCodigoDesconocidoGastaIntentosHastaBloquear() {
        Ayudante.usarMac("02:00:00:00:01:01");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView intentos = main.findViewById(R.id.textViewIntentos);
        // The attempts counter starts at 3 and each rejected code lowers it by one, so the label
        // reads 2 after the first failure.
        Ayudante.ingresar(main, "NO-EXISTE");
        assertEquals("Código de acceso no válido.", ShadowToast.getTextOfLatestToast());
        assertEquals("Intentos Restantes: 2", intentos.getText().toString());
        Ayudante.ingresar(main, "NO-EXISTE");
        // After two failures the button still works.
        assertTrue(main.findViewById(R.id.botonIngresar).isEnabled());
        Ayudante.ingresar(main, "NO-EXISTE");
        assertEquals("Intentos Restantes: 0", intentos.getText().toString());
        // At zero attempts the button is disabled and hidden, the code field is disabled, and no
        // screen has been started.
        assertFalse(main.findViewById(R.id.botonIngresar).isEnabled());
        assertEquals(View.GONE, main.findViewById(R.id.botonIngresar).getVisibility());
        assertFalse(main.findViewById(R.id.formContrasena).isEnabled());
        assertTrue(Ayudante.abiertas(main).isEmpty());

        // The server now blocks this device: a new screen shows its long reason.
        Ayudante.ingresar(Robolectric.buildActivity(MainActivity.class).setup().get(), "PINOS-001");
        // The block now holds for this device, so even a valid code, sent from a new screen, is
        // refused with the service's reason for it.
        assertEquals("Demasiados intentos fallidos, el acceso se bloquea por 15 minutos.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sinRespuestaDelServidorAvisaYNoAbreElMapa() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Nothing listens for plain HTTP here, so the login request cannot connect.
        MainActivity.protocolPrefix = "http://";
        Ayudante.ingresar(main, "PINOS-001");
        // A failed connection shows the unstable-connection toast and still costs one attempt, but
        // it stores no code and opens no screen.
        assertEquals("Conexion a Internet inestable", ShadowToast.getTextOfLatestToast());
        assertEquals("Intentos Restantes: 2", ((TextView) main.findViewById(R.id.textViewIntentos)).getText().toString());
        assertFalse(Ayudante.prefs("MONFORM1").contains("fPass"));
        assertTrue(Ayudante.abiertas(main).isEmpty());
    }

    @Test
    public void unCampoVacioNoEnviaNada() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // retryCount is zeroed so that it staying at 0 shows no request was sent.
        MainActivity.retryCount = 0;
        // A field holding only spaces counts as empty, so the check runs on the trimmed text.
        Ayudante.ingresar(main, "   ");
        assertEquals("Por favor ingrese su Token de Acceso.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, MainActivity.retryCount);
        assertTrue(Ayudante.abiertas(main).isEmpty());
    }

    @Test
    public void sinRedSoloQuedaSalir() {
        Context contexto = RuntimeEnvironment.getApplication();
        // With no active network the screen replaces the attempts label with a notice, disables
        // Ingresar and hides both the code field and the Registros button, leaving only Salir.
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
        // Registros is shown only when MONFORM2 holds a tokens list, so a fresh install hides it.
        assertEquals(View.GONE, sinCodigos.findViewById(R.id.botonRegistros).getVisibility());

        Ayudante.prefs("MONFORM2").edit().putString("tokens", "nulo:PINOS-001").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View registros = main.findViewById(R.id.botonRegistros);
        assertEquals(View.VISIBLE, registros.getVisibility());
        registros.performClick();
        assertEquals(List.of(TokensRegistrados.class.getName()), Ayudante.abiertas(main));

        // Salir finishes the activity and marks the process as killed.
        main.findViewById(R.id.botonSalir).performClick();
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void elPrimerArranqueEscribeLaConfiguracionPorDefecto() {
        // The first start writes defaults into the default shared preferences: listIntervalo
        // 15000, listAlarmaDistancia 800, listTipoAlarma alarm4, and both listTipoMapa and
        // listAlarma set to 1.
        Robolectric.buildActivity(MainActivity.class).setup();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertEquals("15000", prefs.getString("listIntervalo", null));
        assertEquals("800", prefs.getString("listAlarmaDistancia", null));
        assertEquals("alarm4", prefs.getString("listTipoAlarma", null));
        assertEquals("1", prefs.getString("listTipoMapa", null));
        assertEquals("1", prefs.getString("listAlarma", null));
    }
}
