/*
 * Tests the map screen that follows a logged-in code: the bus marker, its info window and the
 * camera, and the markers shown when access is denied, blocked, out of hours or offline. Further
 * tests cover the reenter bar after an unreadable reply, the route, stop and news layers, the
 * possible-route task, the proximity alarm with its mute action, and the driver photo. The rest
 * covers a missing map, map type and my-location from settings, and starting and stopping the
 * monitoring service on pause and resume. Most tests open the map through Ayudante.abrirMapa,
 * which starts the login screen, saves the code and waits for the first marker tick.
 */
package net.welsarel.lospinos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapaActivityTest {
    /**
     * Held in a field so that detenerTemporizadores can stop this map's timers even when an
     * assertion fails midway.
     */
    private MapaActivity mapa;

    @Before
    public void reiniciar() {
        Ayudante.reiniciarEstado();
    }

    @After
    public void detenerTemporizadores() {
        // Null when a test failed before any map was built.
        if (mapa != null) {
            mapa.cancelarTemporizadores();
        }
    }

    /**
     * Runs the marker task once on the test thread, then idles the main looper so the work it
     * posts to the UI reaches the map before the asserts.
     */
    private void otroTick() {
        mapa.marcadorTask.run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void elBusApareceConSuVentanaYLaCamaraEncima() {
        // Two codes are saved; only the entry for the code being followed should gain the bus
        // name.
        Ayudante.prefs("MONFORM2").edit().putString("tokens", "nulo:PINOS-002,nulo:PINOS-001").commit();
        mapa = Ayudante.abrirMapa("PINOS-001");
        List<Marker> buses = Ayudante.marcadores(mapa, "Góndola 1");
        assertEquals(1, buses.size());
        Marker bus = buses.get(0);
        assertEquals("16/12/2026\n07:30:00\nEncendida\nEn movimiento \n35 Km/h", bus.getSnippet());
        // The icon is chosen from the bus's state: this moving, switched-on bus gets icon_bus_5,
        // while the parked one in the next test gets icon_bus_1.
        assertEquals(R.drawable.icon_bus_5, bus.opciones.icono.recurso);
        assertEquals(-16.5, bus.opciones.posicion.latitude, 1e-9);
        assertEquals(-68.15, bus.opciones.posicion.longitude, 1e-9);
        assertEquals(-16.5, Ayudante.mapaDe(mapa).camara.target.latitude, 1e-9);
        // The camera is moved onto the bus at zoom 17.
        assertEquals(17f, Ayudante.mapaDe(mapa).camara.zoom, 0f);

        // The custom info window is the last child added to the map view: a LinearLayout holding a
        // bold title and a gray snippet that matches the marker's.
        ViewGroup panel = mapa.findViewById(R.id.map);
        LinearLayout ventana = (LinearLayout) panel.getChildAt(panel.getChildCount() - 1);
        TextView titulo = (TextView) ventana.getChildAt(0);
        TextView detalle = (TextView) ventana.getChildAt(1);
        assertEquals("Góndola 1", titulo.getText().toString());
        assertEquals(android.graphics.Typeface.BOLD, titulo.getTypefaceStyle());
        assertEquals(bus.getSnippet(), detalle.getText().toString());
        assertEquals(Color.GRAY, detalle.getCurrentTextColor());

        // After the first tick the followed code's entry carries the bus name in place of nulo,
        // and the list is written back with a trailing comma; the other entry is untouched.
        assertEquals("nulo:PINOS-002,Góndola 1:PINOS-001,", Ayudante.prefs("MONFORM2").getString("tokens", null));
        // A second tick must replace the bus marker rather than add one, leaving a single marker
        // on the whole map.
        otroTick();
        assertEquals(1, Ayudante.marcadores(mapa, "Góndola 1").size());
        assertEquals(1, Ayudante.mapaDe(mapa).marcadores.size());
    }

    @Test
    public void unBusApagadoSinIconoConocido() {
        mapa = Ayudante.abrirMapa("PINOS-002");
        Marker bus = Ayudante.marcadores(mapa, "Góndola 2").get(0);
        // A parked, switched-off bus shows no speed line, so its snippet ends after the state
        // text.
        assertEquals("16/12/2026\n07:31:00\nApagada\nParqueada ", bus.getSnippet());
        assertEquals(R.drawable.icon_bus_1, bus.opciones.icono.recurso);
    }

    @Test
    public void losCodigosDenegadosYLaFaltaDeRedMuestranSuAviso() {
        Ayudante.usarMac("02:00:00:00:02:01");
        mapa = Ayudante.abrirMapa("NO-EXISTE");
        assertEquals(1, Ayudante.marcadores(mapa, "CODIGO DE ACCESO NO DISPONIBLE").size());
        // The old map's timers are cancelled before the next case so its task cannot keep running
        // and change shared static state such as estadoAcceso.
        mapa.cancelarTemporizadores();

        Ayudante.usarMac("02:00:00:00:02:02");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three rejected logins from this device make the next map show the blocked marker even
        // for a valid code.
        for (int i = 0; i < 3; i++) {
            Ayudante.ingresar(main, "NO-EXISTE");
        }
        mapa = Ayudante.abrirMapa("PINOS-001");
        assertEquals(1, Ayudante.marcadores(mapa, "ACCESO BLOQUEADO").size());
        mapa.cancelarTemporizadores();

        Ayudante.usarMac("02:00:00:00:02:03");
        mapa = Ayudante.abrirMapa("PINOS-003");
        Marker fueraDeHorario = Ayudante.marcadores(mapa, "CODIGO FUERA DE HORARIO").get(0);
        assertEquals("Su código esta restringido\npara acceder en este horario.", fueraDeHorario.getSnippet());
        // The out-of-hours marker is placed at a fixed position rather than at a bus, with a
        // snippet that explains the restriction.
        assertEquals(-16.6333812, fueraDeHorario.opciones.posicion.latitude, 1e-9);
        mapa.cancelarTemporizadores();

        Context contexto = RuntimeEnvironment.getApplication();
        // With no active network the map shows the offline marker.
        shadowOf((ConnectivityManager) contexto.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        mapa = Ayudante.abrirMapa("PINOS-001");
        assertEquals(1, Ayudante.marcadores(mapa, "SIN CONEXION A INTERNET").size());
    }

    @Test
    public void unaRespuestaIlegibleOfreceReingresar() {
        // PINOS-004 gets a reply the screen cannot parse, so a bar offers Reingresar; its action
        // starts MainActivity and finishes the map.
        mapa = Ayudante.abrirMapa("PINOS-004");
        assertEquals("Conexión a Internet inestable, por favor ingrese nuevamente.|Reingresar", Ayudante.barra(mapa));
        Ayudante.accionBarra(mapa).performClick();
        assertTrue(Ayudante.abiertas(mapa).contains(MainActivity.class.getName()));
        assertTrue(mapa.isFinishing());
    }

    @Test
    public void rutaOficialParadasYNoticias() {
        mapa = Ayudante.abrirMapa("PINOS-001");
        // Advancing the main looper's clock by 15 s lets the delayed loads of the route, stop and
        // news layers run: three route markers, the stops with their snippets and icon, and the
        // news text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(3, Ayudante.marcadores(mapa, "Ruta Oficial").size());
        assertEquals("Frente a la plaza", Ayudante.marcadores(mapa, "Parada Plaza").get(0).getSnippet());
        assertEquals(R.drawable.icon_parada, Ayudante.marcadores(mapa, "Parada Escuela").get(0).opciones.icono.recurso);
        // The news items are joined with two spaces between them.
        assertEquals("Unidad 1 en servicio  Salida 07:00 desde la plaza",
                ((TextView) mapa.findViewById(R.id.noticias)).getText().toString());
    }

    @Test
    public void sinRespuestaDelServidorLasCapasNoBloqueanElMapa() {
        // Setting pendingCount to 1 before opening makes the map create rutaTask, which this test
        // then runs by hand.
        MainActivity.pendingCount = 1;
        mapa = Ayudante.abrirMapa("PINOS-001");
        // Nothing listens for plain HTTP here, so every layer's request fails.
        MainActivity.protocolPrefix = "http://";
        // With every layer request failing, the map must keep working and leave the route, stops
        // and possible route without markers and the news text empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        mapa.rutaTask.run();
        assertTrue(Ayudante.marcadores(mapa, "Ruta Oficial").isEmpty());
        assertTrue(Ayudante.marcadores(mapa, "Parada Plaza").isEmpty());
        assertTrue(Ayudante.marcadores(mapa, "Ruta posible").isEmpty());
        assertEquals("", ((TextView) mapa.findViewById(R.id.noticias)).getText().toString());
    }

    @Test
    public void laRutaPosibleSeReemplazaYPideGps() {
        MainActivity.pendingCount = 1;
        mapa = Ayudante.abrirMapa("PINOS-001");
        assertNotNull(mapa.rutaTask);
        // The task is run twice, and two Ruta posible markers are expected afterwards, each with
        // an hh:mm snippet.
        mapa.rutaTask.run();
        mapa.rutaTask.run();
        List<Marker> posibles = Ayudante.marcadores(mapa, "Ruta posible");
        assertEquals(2, posibles.size());
        assertTrue(posibles.get(0).getSnippet().matches("\\d\\d:\\d\\d"));
        mapa.cancelarTemporizadores();

        MainActivity.pendingCount = 0;
        // With pendingCount back at 0 and listAlarma at "0", no route task runs; the bar asks for
        // GPS, and since barra formats text|action, its text is empty and the request sits in the
        // action slot.
        Ayudante.ajustes("listAlarma", "0");
        mapa = Ayudante.abrirMapa("PINOS-001");
        assertEquals("|Para conocer la Ruta posible, debe activar su GPS.", Ayudante.barra(mapa));
    }

    @Test
    public void alarmaDeCercaniaConSonidoYSilencio() {
        MainActivity.pendingCount = 1;
        mapa = Ayudante.abrirMapa("PINOS-001");
        // The user is placed 0.003 degrees of latitude south of the bus; at about 111 km per
        // degree that is about 333 m, which the bar reports as 33x.xx m together with a Silenciar
        // action.
        MainActivity.latitude = -16.5030;
        MainActivity.longitude = -68.1500;
        otroTick();
        assertTrue(Ayudante.barra(mapa), Ayudante.barra(mapa).matches("Alarma!\\. La Góndola está a: 33\\d\\.\\d\\d mts\\.\\|Silenciar"));
        // Robolectric's SoundPool plays nothing until a load is reported finished; reporting
        // alarm4 as loaded lets the app play it.
        shadowOf(mapa.soundPool).notifyResourceLoaded(R.raw.alarm4, true);
        assertTrue(shadowOf(mapa.soundPool).wasResourcePlayed(R.raw.alarm4));

        // Silenciar mutes the alarm: on the next tick the action reads Activar, and the same
        // SoundPool is kept rather than rebuilt.
        Ayudante.accionBarra(mapa).performClick();
        android.media.SoundPool sonando = mapa.soundPool;
        otroTick();
        assertTrue(Ayudante.barra(mapa).endsWith("|Activar"));
        assertSame(sonando, mapa.soundPool);

        // At -16.6 the gap is 0.1 degree, about 11 120 m, so the bar shows the distance with no
        // alarm text and no Silenciar action.
        MainActivity.latitude = -16.6000;
        otroTick();
        assertTrue(Ayudante.barra(mapa), Ayudante.barra(mapa).matches("\\|La Góndola está a: 11\\d{3}\\.\\d\\d mts\\."));
    }

    @Test
    public void fotoDelConductorSeAgrandaYSeOculta() {
        mapa = Ayudante.abrirMapa("PINOS-001");
        View foto = mapa.findViewById(R.id.imagen_Disp);
        CheckBox casilla = mapa.findViewById(R.id.imagenConductor);
        assertEquals(View.VISIBLE, foto.getVisibility());
        assertEquals(View.VISIBLE, casilla.getVisibility());

        DisplayMetrics pantalla = mapa.getResources().getDisplayMetrics();
        foto.performClick();
        // Tapping the photo enlarges it to 98% of the screen width and 71% of its height and hides
        // the checkbox; tapping again restores 115 by 140 dp.
        assertEquals(Math.round(pantalla.widthPixels * 0.98), foto.getLayoutParams().width);
        assertEquals(Math.round(pantalla.heightPixels * 0.71), foto.getLayoutParams().height);
        assertEquals(View.GONE, casilla.getVisibility());
        foto.performClick();
        assertEquals(Math.round(115 * pantalla.density), foto.getLayoutParams().width);
        assertEquals(Math.round(140 * pantalla.density), foto.getLayoutParams().height);

        // The checkbox toggles the photo between GONE and VISIBLE.
        casilla.performClick();
        assertEquals(View.GONE, foto.getVisibility());
        casilla.performClick();
        assertEquals(View.VISIBLE, foto.getVisibility());
    }

    @Test
    public void sinMapaAvisaYNoSeCae() throws Exception {
        ActivityController<MapaActivity> control = Robolectric.buildActivity(MapaActivity.class).create();
        mapa = control.get();
        // Reflection clears the fragment's map between create and start, so the screen finds no
        // map when it starts and resumes; it must show a toast instead of throwing.
        Field delFragmento = SupportMapFragment.class.getDeclaredField("mapa");
        delFragmento.setAccessible(true);
        delFragmento.set(mapa.getFragmentManager().findFragmentById(R.id.map), null);
        control.start().resume();
        assertEquals("Sorry! unable to create maps", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tipoDeMapaYMiUbicacionSegunAjustes() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // listTipoMapa "3" reaches the map as type 2, and listMiUbicacion "1" turns on my-location
        // once location permission is granted.
        Ayudante.ajustes("listTipoMapa", "3", "listMiUbicacion", "1");
        mapa = Robolectric.buildActivity(MapaActivity.class).setup().get();
        assertEquals(2, Ayudante.mapaDe(mapa).tipo);
        assertTrue(Ayudante.mapaDe(mapa).miUbicacion);
    }

    @Test
    public void atrasVuelveAlInicioYPausarIniciaElMonitoreo() {
        ActivityController<MapaActivity> control = Robolectric.buildActivity(MapaActivity.class).setup();
        mapa = control.get();
        // Pausing the map starts ServiceMonitorea; with serviceStarted set to 1, resuming stops it
        // again.
        control.pause();
        assertEquals(ServiceMonitorea.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        MainActivity.serviceStarted = 1;
        control.resume();
        assertEquals(ServiceMonitorea.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());

        // Back starts MainActivity, finishes the map and sets retornoMain to a non-zero value.
        mapa.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(Ayudante.abiertas(mapa).contains(MainActivity.class.getName()));
        assertTrue(mapa.isFinishing());
        assertFalse(MapaActivity.retornoMain == 0);
    }
}
