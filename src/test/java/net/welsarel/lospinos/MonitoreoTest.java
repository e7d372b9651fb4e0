/*
 * Robolectric tests of how MainActivity gets the location permission and follows the GPS provider,
 * and of how ServiceMonitorea runs its periodic check against the code saved under MONFORM1
 * "fPass". The activity and the service share static fields of MainActivity (pendingCount,
 * latitude, longitude, timer, retryCount, serviceStarted), which the tests both set and read.
 * Tests cancel the timers they cause to be created and run scheduleTask by hand, so each check
 * happens at a known point. The main looper is idled after each simulated event, because location
 * callbacks and toasts are posted to it.
 */
package net.welsarel.lospinos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Timer;

@RunWith(RobolectricTestRunner.class)
public class MonitoreoTest {
    /**
     * The fine-location permission that the tests grant, expect in requests and mark as needing a
     * rationale.
     */
    private static final String UBICACION = Manifest.permission.ACCESS_FINE_LOCATION;

    @Before
    public void reiniciar() {
        // Runs before each test because the fields the tests read are static and would otherwise
        // keep values from an earlier test.
        Ayudante.reiniciarEstado();
    }

    @Test
    public void conPermisoElGpsCopiaLaPosicionYSigueAlProveedor() {
        // Granted before setup so that onCreate takes the granted path instead of asking for the
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(UBICACION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This test takes a pendingCount of 1 to mean that the GPS tracker is registered.
        Ayudante.esperar(() -> MainActivity.pendingCount == 1, "GpsTracker was not registered");
        // Stops the activity's scheduled refresh so that only the simulated location changes state
        // during the rest of the test.
        MainActivity.timer.cancel();

        LocationManager ubicaciones = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location punto = new Location(LocationManager.GPS_PROVIDER);
        punto.setLatitude(-16.5030);
        punto.setLongitude(-68.1500);
        // The fix is delivered through the main looper, so the positions are only copied after the
        // idle on the next line.
        shadowOf(ubicaciones).simulateLocation(punto);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-16.5030, MainActivity.latitude, 1e-9);
        assertEquals(-68.1500, MainActivity.longitude, 1e-9);

        // Disabling the provider is expected to drop pendingCount to 0, and enabling it again
        // brings it back to 1.
        shadowOf(ubicaciones).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, MainActivity.pendingCount);
        shadowOf(ubicaciones).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, MainActivity.pendingCount);
    }

    @Test
    public void sinPermisoLoPideYTrasUnRechazoLoExplica() {
        // No permission is granted here, so setup is expected to request it with request code 200.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(200, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(UBICACION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        int[] rechazo = {PackageManager.PERMISSION_DENIED};
        // Without a rationale flag, a first refusal shows no dialog.
        main.onRequestPermissionsResult(200, new String[]{UBICACION}, rechazo);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(UBICACION, true);
        main.onRequestPermissionsResult(200, new String[]{UBICACION}, rechazo);
        AlertDialog explicacion = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Para el funcionamiento de la App, es necesario autorizar el acceso a la ubicación.",
                shadowOf(explicacion).getMessage().toString());
        // Kept so that the identity check below proves the positive button made a new request and
        // did not leave the old one in place.
        Object primerPedido = shadowOf(main).getLastRequestedPermission();
        explicacion.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(primerPedido == shadowOf(main).getLastRequestedPermission());
        assertEquals(200, shadowOf(main).getLastRequestedPermission().requestCode);

        // Granted in the application as well as in the result array, so a later permission check
        // also passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(UBICACION);
        main.onRequestPermissionsResult(200, new String[]{UBICACION}, new int[]{PackageManager.PERMISSION_GRANTED});
        Ayudante.esperar(() -> MainActivity.pendingCount == 1, "the refresh did not start after the grant");
        MainActivity.timer.cancel();
    }

    @Test
    public void elServicioAvisaCuandoElBusSeAcerca() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Ayudante.prefs("MONFORM1").edit().putString("fPass", "PINOS-001").commit();
        // pendingCount and the position are set by hand so that the service has a position without
        // a GPS fix.
        MainActivity.pendingCount = 1;
        MainActivity.latitude = -16.5030;
        MainActivity.longitude = -68.1500;
        ServiceController<ServiceMonitorea> control = Robolectric.buildService(ServiceMonitorea.class).create().startCommand(0, 1);
        ServiceMonitorea servicio = control.get();
        Ayudante.esperar(() -> "Góndola 1 acercándose a 334 mts.".equals(ShadowToast.getTextOfLatestToast()), "the service did not check");
        assertEquals("Góndola 1 acercándose a 334 mts.", ShadowToast.getTextOfLatestToast());
        // The alarm is reported as loaded before the check, because playing is expected to happen
        // once the load completes.
        shadowOf(servicio.soundPool).notifyResourceLoaded(R.raw.alarm4, true);
        assertTrue(shadowOf(servicio.soundPool).wasResourcePlayed(R.raw.alarm4));

        ShadowToast.reset();
        // Moving 0.097 degrees south, about 10.8 km, is expected to produce no approach toast.
        MainActivity.latitude = -16.6000;
        // Run directly on the test thread, so no wait for the timer period is needed.
        servicio.scheduleTask.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());

        MainActivity.latitude = -16.5030;
        // After switching the saved code to PINOS-003 and redelivering the start command, a check
        // at the first position is expected to give no toast.
        Ayudante.prefs("MONFORM1").edit().putString("fPass", "PINOS-003").commit();
        control.startCommand(0, 2);
        ShadowToast.reset();
        servicio.scheduleTask.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());

        control.destroy();
        assertEquals(0, MainActivity.serviceStarted);
        // TimerTask.cancel returns false when no execution is still pending, so this shows that
        // destroy cancelled the task.
        assertFalse(servicio.scheduleTask.cancel());
        ServiceMonitorea otro = Robolectric.buildService(ServiceMonitorea.class).create().startCommand(0, 1).get();
        assertNotNull(otro.scheduleTask);
        // Cancelled so that the new service's timer does not keep running after the test.
        otro.timer.cancel();
    }

    @Test
    public void unSegundoInicioODetenerloAntesDelPrimerChequeoNoDejaOtroTemporizador() {
        Ayudante.prefs("MONFORM1").edit().putString("fPass", "PINOS-001").commit();
        ServiceController<ServiceMonitorea> control = Robolectric.buildService(ServiceMonitorea.class).create().startCommand(0, 1);
        ServiceMonitorea servicio = control.get();
        Timer primero = servicio.timer;
        control.startCommand(0, 2);
        // A second start command must reuse the first Timer rather than create another one.
        assertSame(primero, servicio.timer);
        control.destroy();
        assertFalse(servicio.scheduleTask.cancel());
    }

    @Test
    public void sinCodigoGuardadoOSinRedNoConsulta() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // A retryCount that stays at 0 is taken as a sign that no request was sent.
        MainActivity.retryCount = 0;
        ServiceController<ServiceMonitorea> control = Robolectric.buildService(ServiceMonitorea.class).create().startCommand(0, 1);
        control.get().scheduleTask.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, MainActivity.retryCount);
        control.destroy();

        Ayudante.prefs("MONFORM1").edit().putString("fPass", "PINOS-001").commit();
        // A null active network makes the device look offline to the service.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ServiceMonitorea sinRed = Robolectric.buildService(ServiceMonitorea.class).create().startCommand(0, 1).get();
        // The timer is cancelled so that only the manual run below performs a check.
        sinRed.timer.cancel();
        sinRed.scheduleTask.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, MainActivity.retryCount);
    }
}
