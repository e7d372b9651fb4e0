/*
 * Exercises the navigation drawer the app's screens share: opening and closing it from the toolbar
 * and with Back, the order of its items, the screen or intent each item starts, and Salir, which
 * finishes every open screen, cancels the refresh and marker timer tasks and kills the process.
 * Three private helpers find the toolbar's navigation button, the drawer panel and an item by its
 * visible text. Each helper throws AssertionError when nothing matches, so a layout change makes
 * the test fail instead of clicking nothing.
 */
package net.welsarel.lospinos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Before
    public void reiniciar() {
        // Static flags such as the open-screen markers and timerFired carry over between tests, so
        // they are cleared first.
        Ayudante.reiniciarEstado();
    }

    /**
     * The navigation button is found as the first ImageButton child of the toolbar, and only that
     * one is clicked.
     */
    private static void botonDeNavegacion(Activity pantalla) {
        ViewGroup barra = pantalla.findViewById(R.id.toolbar);
        for (int i = 0; i < barra.getChildCount(); i++) {
            if (barra.getChildAt(i) instanceof ImageButton) {
                barra.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no navigation button");
    }

    private static LinearLayout panel(Activity pantalla) {
        ViewGroup contenido = pantalla.findViewById(android.R.id.content);
        for (int i = 0; i < contenido.getChildCount(); i++) {
            View hijo = contenido.getChildAt(i);
            // The drawer is recognised by shape rather than by id: a LinearLayout directly in the
            // content view whose first child is the header image.
            if (hijo instanceof LinearLayout && ((LinearLayout) hijo).getChildAt(0) instanceof ImageView) {
                return (LinearLayout) hijo;
            }
        }
        throw new AssertionError("no drawer");
    }

    private static void elegir(Activity pantalla, String nombre) {
        LinearLayout panel = panel(pantalla);
        for (int i = 0; i < panel.getChildCount(); i++) {
            // Separators are not TextViews, so they are skipped; the label must match exactly,
            // accents included.
            if (panel.getChildAt(i) instanceof TextView && nombre.equals(((TextView) panel.getChildAt(i)).getText().toString())) {
                panel.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no item " + nombre);
    }

    @Test
    public void elBotonDeNavegacionAbreElDrawerYAtrasLoCierra() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout panel = panel(main);
        // Shown by itself on the app's first launch only.
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The first click hides the drawer that was shown on launch and the second shows it again,
        // so the button toggles between VISIBLE and GONE.
        botonDeNavegacion(main);
        assertEquals(View.GONE, panel.getVisibility());
        botonDeNavegacion(main);
        assertEquals(View.VISIBLE, panel.getVisibility());

        List<String> nombres = new ArrayList<>();
        // Index 0 is the header image, so listing starts at 1; any child that is not a TextView is
        // recorded as "---", which is how the three separators appear in the expected list.
        for (int i = 1; i < panel.getChildCount(); i++) {
            View hijo = panel.getChildAt(i);
            nombres.add(hijo instanceof TextView ? ((TextView) hijo).getText().toString() : "---");
        }
        assertEquals(List.of("Inicio", "Códigos Registrados", "Configuración", "---", "Sitio Web", "---",
                "Contacto", "Compartir", "Ayuda", "---", "Salir"), nombres);

        // While the drawer is open, Back only closes it and must not finish the activity.
        main.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(main.isFinishing());
        // TokensRegistrados, unlike a first-launch MainActivity, starts with its drawer hidden.
        assertEquals(View.GONE, panel(Robolectric.buildActivity(TokensRegistrados.class).setup().get()).getVisibility());
    }

    @Test
    public void cadaElementoAbreSuPantallaOAccion() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each pair maps a drawer label to the activity class it must start; siguiente skips the
        // permission request MainActivity may start, so only the screen's own intent is compared.
        String[][] casos = {{"Códigos Registrados", TokensRegistrados.class.getName()},
                {"Configuración", Configuracion.class.getName()}, {"Sitio Web", openWebSite.class.getName()},
                {"Ayuda", Acercade.class.getName()}};
        for (String[] caso : casos) {
            elegir(main, caso[0]);
            assertEquals(caso[1], Ayudante.siguiente(main).getComponent().getClassName());
        }
        // Choosing these items also finishes the start screen, so it is finishing once the loop
        // ends.
        assertTrue(main.isFinishing());

        elegir(main, "Contacto");
        Intent contacto = Ayudante.siguiente(main);
        // Contacto starts no activity of the app: it opens a VIEW intent on the contact URL held
        // in MainActivity's static field.
        assertEquals(Intent.ACTION_VIEW, contacto.getAction());
        assertEquals(MainActivity.whatsappUrl, contacto.getDataString());

        elegir(main, "Compartir");
        Intent compartir = Ayudante.siguiente(main);
        // Compartir wraps a send intent in a chooser; the inner intent carries the app's name as
        // subject and a text that contains the package name.
        assertEquals(Intent.ACTION_CHOOSER, compartir.getAction());
        Intent envio = compartir.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Góndolas Escuela Modelo", envio.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(envio.getStringExtra(Intent.EXTRA_TEXT).contains("net.welsarel.lospinos"));

        TokensRegistrados tokens = Robolectric.buildActivity(TokensRegistrados.class).setup().get();
        // From TokensRegistrados, Inicio starts MainActivity as its only screen and hides the
        // drawer.
        elegir(tokens, "Inicio");
        assertEquals(List.of(MainActivity.class.getName()), Ayudante.abiertas(tokens));
        assertEquals(View.GONE, panel(tokens).getVisibility());
    }

    @Test
    public void salirCierraCadaPantallaAbiertaYTerminaElProceso() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Acercade ayuda = Robolectric.buildActivity(Acercade.class).setup().get();
        Configuracion configuracion = Robolectric.buildActivity(Configuracion.class).setup().get();
        openWebSite sitio = Robolectric.buildActivity(openWebSite.class).setup().get();
        MapaActivity mapa = Robolectric.buildActivity(MapaActivity.class).setup().get();
        TokensRegistrados tokens = Robolectric.buildActivity(TokensRegistrados.class).setup().get();
        // Salir is chosen on the last screen built, yet all six screens must be finishing
        // afterwards, not only the one it was chosen on, and the process must be marked as killed.
        elegir(tokens, "Salir");
        for (Activity pantalla : new Activity[]{main, ayuda, configuracion, sitio, mapa, tokens}) {
            assertTrue(pantalla.getClass().getSimpleName(), pantalla.isFinishing());
        }
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        MapaActivity otroMapa = Robolectric.buildActivity(MapaActivity.class).setup().get();
        elegir(otroMapa, "Salir");
        // TimerTask.cancel returns true only when it stops a run that was still pending, so false
        // shows that Salir on the map already cancelled its marker task.
        assertFalse(otroMapa.marcadorTask.cancel());
        assertTrue(otroMapa.isFinishing());
    }

    @Test
    public void salirDesdeUnInicioRecreadoCancelaElRefrescoQueYaCorrio() {
        // With location permission granted the start screen runs its refresh task; esperar polls
        // until timerFired shows it ran.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(MainActivity.class).setup();
        Ayudante.esperar(() -> MainActivity.timerFired == 1, "the refresh task did not run");
        // A second MainActivity, as after recreation, must still cancel the static refreshTask
        // that the first instance scheduled; cancel() returning false shows it was already
        // cancelled.
        MainActivity recreada = Robolectric.buildActivity(MainActivity.class).setup().get();
        elegir(recreada, "Salir");
        assertTrue(recreada.isFinishing());
        assertFalse(MainActivity.refreshTask.cancel());
    }

    @Test
    public void ayudaMuestraLaAppYSuVersionYVuelveAlInicio() {
        Acercade ayuda = Robolectric.buildActivity(Acercade.class).setup().get();
        assertNotNull(ayuda.getActionBar());
        String texto = ((TextView) ayuda.findViewById(R.id.txvAcercade)).getText().toString();
        // The help text is built from a string resource filled with MainActivity.appVersion, so
        // both the app's name and its version must appear in it.
        assertTrue(texto, texto.contains("Góndolas Escuela Modelo") && texto.contains("4.0.8"));
        assertTrue(MainActivity.acercadeOpen);
        // Back is consumed: it starts MainActivity and finishes the help screen.
        assertTrue(ayuda.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(List.of(MainActivity.class.getName()), Ayudante.abiertas(ayuda));
        assertTrue(ayuda.isFinishing());
    }

    @Test
    public void elSitioWebCargaElPortalYSusEnlacesDentro() {
        openWebSite sitio = Robolectric.buildActivity(openWebSite.class).setup().get();
        WebView web = sitio.findViewById(R.id.miWebView);
        // The site screen loads the portal page as soon as it is created, with JavaScript and
        // automatic image loading turned on.
        assertEquals("https://www.route-provider-portal.example/usuarios/app", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getLoadsImagesAutomatically());
        String enlace = "https://www.route-provider-portal.example/usuarios/ayuda";
        // The client returning true, with the link then being the last loaded URL, shows that
        // links open inside the same WebView and are not handed to another app.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, enlace));
        assertEquals(enlace, shadowOf(web).getLastLoadedUrl());
    }
}
