/*
 * Tests the preferences screen: it lists eight list preferences, each with more than one choice,
 * and a choice made through a preference's dialog is written to the default shared preferences and
 * picked up by the map screen. Back from the screen starts MainActivity and finishes itself.
 */
package net.welsarel.lospinos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfiguracionTest {

    @Before
    public void reiniciar() {
        // MapaActivity and MainActivity keep their state in static fields that outlive each test,
        // so they are reset before each one.
        Ayudante.reiniciarEstado();
    }

    @Test
    public void muestraLasOchoPreferenciasYGuardaLaEleccion() {
        Configuracion pantalla = Robolectric.buildActivity(Configuracion.class).setup().get();
        assertNotNull(pantalla.getActionBar());
        PreferenceScreen preferencias = pantalla.getPreferenceScreen();
        assertEquals(8, preferencias.getPreferenceCount());
        for (int i = 0; i < 8; i++) {
            assertTrue(((ListPreference) preferencias.getPreference(i)).getEntries().length > 1);
        }
        ListView lista = pantalla.findViewById(android.R.id.list);
        // The list view must show the same eight rows that the preference screen holds.
        assertEquals(8, lista.getAdapter().getCount());

        // The map type is the seventh preference; its fourth choice is "Terreno".
        lista.performItemClick(null, 6, 6);
        AlertDialog eleccion = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(eleccion).clickOnItem(3);
        // The preference posts the dialog's dismissal to its window, which Robolectric leaves
        // unattached; dismissing it here is what that posted call does.
        eleccion.dismiss();
        // Idling the main looper runs the work the click posted, so the new value is stored before
        // it is read back.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("listTipoMapa", null));

        // MapaActivity reads listTipoMapa when it starts; the stored "4" reaches the map as type
        // 3, one less than the stored value.
        MapaActivity mapa = Robolectric.buildActivity(MapaActivity.class).setup().get();
        // Stops the map's timers so their threads do not keep running into later tests.
        mapa.cancelarTemporizadores();
        assertEquals(3, Ayudante.mapaDe(mapa).tipo);
    }

    @Test
    public void atrasVuelveAlInicio() {
        Configuracion pantalla = Robolectric.buildActivity(Configuracion.class).setup().get();
        // onKeyDown returns true only when it consumed the key, and abiertas drains every started
        // intent, so exactly one start of MainActivity is expected.
        assertTrue(pantalla.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(List.of(MainActivity.class.getName()), Ayudante.abiertas(pantalla));
        assertTrue(pantalla.isFinishing());
    }
}
