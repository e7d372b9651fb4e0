/*
 * Robolectric tests of the TokensRegistrados screen, which lists the codes saved under MONFORM2
 * "tokens" as comma-separated name:code pairs. Each pair is shown as a numbered row ("1.- name").
 * Choosing a row writes its code to MONFORM1 "fPass". Select then opens MapaActivity, Delete
 * rewrites the stored string, and Return or Back opens MainActivity. Each test opens a fresh
 * screen after writing the stored string, because the screen reads it when it is created.
 */
package net.welsarel.lospinos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TokensRegistradosTest {

    @Before
    public void reiniciar() {
        Ayudante.reiniciarEstado();
    }

    /**
     * A null argument leaves storage as it is, which lets a test open the screen with whatever is
     * already saved, or with nothing saved.
     */
    private static TokensRegistrados abrir(String tokens) {
        if (tokens != null) {
            Ayudante.prefs("MONFORM2").edit().putString("tokens", tokens).commit();
        }
        return Robolectric.buildActivity(TokensRegistrados.class).setup().get();
    }

    /**
     * Reads the adapter's items instead of the drawn rows, so rows are counted even if the
     * ListView has not laid them out.
     */
    private static List<String> filas(TokensRegistrados pantalla) {
        ListView lista = pantalla.findViewById(R.id.list);
        List<String> filas = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            filas.add((String) lista.getAdapter().getItem(i));
        }
        return filas;
    }

    /**
     * The view is null, and both the position and the id are the row index.
     */
    private static void elegir(TokensRegistrados pantalla, int fila) {
        ((ListView) pantalla.findViewById(R.id.list)).performItemClick(null, fila, fila);
    }

    @Test
    public void laListaNumeraLosCodigosGuardadosOAvisaQueNoHay() {
        // The names are shown as stored, including the literal "nulo", and the message stays empty
        // when there are rows.
        TokensRegistrados pantalla = abrir("Góndola 1:PINOS-001,nulo:PINOS-002");
        assertEquals(List.of("1.- Góndola 1", "2.- nulo"), filas(pantalla));
        assertEquals("", ((TextView) pantalla.findViewById(R.id.txvMensaje)).getText().toString());

        // With storage cleared and nothing written, the list is empty and the screen shows its
        // empty message.
        Ayudante.prefs("MONFORM2").edit().clear().commit();
        pantalla = abrir(null);
        assertTrue(filas(pantalla).isEmpty());
        assertEquals("Aun no tiene Codigos guardados.", ((TextView) pantalla.findViewById(R.id.txvMensaje)).getText().toString());
    }

    @Test
    public void seleccionarAbreElMapaDelCodigoElegido() {
        Robolectric.buildActivity(MainActivity.class).setup();
        TokensRegistrados pantalla = abrir("Góndola 1:PINOS-001,nulo:PINOS-002");
        // Choosing row 1 (the second pair) writes PINOS-002 to fPass right away, before Select is
        // pressed.
        elegir(pantalla, 1);
        assertEquals("PINOS-002", Ayudante.prefs("MONFORM1").getString("fPass", null));
        pantalla.findViewById(R.id.botonSelecciona).performClick();
        assertTrue(pantalla.isFinishing());
        Intent abierta = Ayudante.siguiente(pantalla);
        assertEquals(MapaActivity.class.getName(), abierta.getComponent().getClassName());

        MapaActivity mapa = Robolectric.buildActivity(MapaActivity.class, abierta).setup().get();
        // Waits for the map's first refresh, then stops its timers so that no later tick changes
        // the marker count checked below.
        Ayudante.esperarPrimerTick(mapa);
        mapa.cancelarTemporizadores();
        assertEquals(1, Ayudante.marcadores(mapa, "Góndola 2").size());
    }

    @Test
    public void eliminarQuitaElCodigoYRenumera() {
        TokensRegistrados pantalla = abrir("Góndola 1:PINOS-001,nulo:PINOS-002,nulo:PINOS-003");
        elegir(pantalla, 1);
        pantalla.findViewById(R.id.botonElimina).performClick();
        assertEquals(List.of("1.- Góndola 1", "2.- nulo"), filas(pantalla));
        // The remaining pairs are saved with a comma after each one, so the stored string ends
        // with a comma.
        assertEquals("Góndola 1:PINOS-001,nulo:PINOS-003,", Ayudante.prefs("MONFORM2").getString("tokens", null));

        pantalla = abrir("nulo:PINOS-001,nulo:PINOS-002,nulo:PINOS-003");
        elegir(pantalla, 2);
        pantalla.findViewById(R.id.botonElimina).performClick();
        // After a delete no row is selected, so the second press only shows the toast and removes
        // nothing.
        pantalla.findViewById(R.id.botonElimina).performClick();
        assertEquals("No seleccionó ningún Item.", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("1.- nulo", "2.- nulo"), filas(pantalla));
        assertEquals("nulo:PINOS-001,nulo:PINOS-002,", Ayudante.prefs("MONFORM2").getString("tokens", null));

        pantalla = abrir("nulo:PINOS-001");
        elegir(pantalla, 0);
        pantalla.findViewById(R.id.botonElimina).performClick();
        assertTrue(filas(pantalla).isEmpty());
        // Deleting the last code removes the key entirely rather than storing an empty string.
        assertFalse(Ayudante.prefs("MONFORM2").contains("tokens"));
    }

    @Test
    public void sinElegirNadaAvisa() {
        TokensRegistrados pantalla = abrir("nulo:PINOS-001");
        pantalla.findViewById(R.id.botonSelecciona).performClick();
        assertEquals("No seleccionó ningún Item.", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        pantalla.findViewById(R.id.botonElimina).performClick();
        assertEquals("No seleccionó ningún Item.", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("1.- nulo"), filas(pantalla));
        // Neither button opens another screen while no row is selected.
        assertTrue(Ayudante.abiertas(pantalla).isEmpty());
    }

    @Test
    public void regresarYAtrasVuelvenAlInicio() {
        TokensRegistrados pantalla = abrir("nulo:PINOS-001");
        pantalla.findViewById(R.id.botonRegresar).performClick();
        assertEquals(List.of(MainActivity.class.getName()), Ayudante.abiertas(pantalla));
        assertTrue(pantalla.isFinishing());

        pantalla = abrir("nulo:PINOS-001");
        // Back is reported as handled (true), opens MainActivity and finishes this screen.
        assertTrue(pantalla.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(List.of(MainActivity.class.getName()), Ayudante.abiertas(pantalla));
        assertTrue(pantalla.isFinishing());
    }
}
