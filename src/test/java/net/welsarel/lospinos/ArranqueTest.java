/*
 * Smoke test of the login screen: builds MainActivity under Robolectric and checks that the code
 * field is visible and that the two buttons carry the labels Ingresar and Salir.
 */
package net.welsarel.lospinos;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArranqueTest {

    @Test
    public void laPantallaDeIngresoArranca() {
        // setup() runs create, start and resume, so the layout and everything onCreate does are in
        // place before any view is looked up.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.formContrasena).getVisibility());
        assertEquals("Ingresar", ((Button) main.findViewById(R.id.botonIngresar)).getText().toString());
        assertEquals("Salir", ((Button) main.findViewById(R.id.botonSalir)).getText().toString());
        System.out.println("Pantalla de ingreso: campo de código, Ingresar y Salir visibles");
    }
}
