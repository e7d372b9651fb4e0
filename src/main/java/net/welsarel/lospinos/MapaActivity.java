/*
 * Shows one tracked bus on a Google map and refreshes it on a timer, using an access code saved in
 * shared preferences. onCreate builds the toolbar, navigation drawer and driver-image button, then
 * configurarMapa sets up the map and schedules MarcadorTask. Each tick sends the code through
 * requestLogin and splits the reply on semicolons and commas. It then places either the bus marker
 * or an alert placeholder, and may start one-off loads of news, official route and stops, plus a
 * repeating RutaTask for the possible route. A proximity check against the device position kept in
 * MainActivity raises snackbars through mostrarMensaje and sounds through reproducirAlarma. The
 * lifecycle methods cancel the timers on pause and start or stop ServiceMonitorea according to
 * MainActivity.serviceStarted and retornoMain, and onResume calls configurarMapa again so the
 * refresh timer is rescheduled.
 */
package net.welsarel.lospinos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen that owns the map, its two timers and the one-off UI handlers. Its static fields keep the
 * last parsed server values and the alarm mute flag beyond the life of one instance.
 */
public class MapaActivity extends AppCompatActivity {

    //variables globales
    public static LoginActivity conexionServicio = null;
    /**
     * Alarm mute flag, 0 for sound allowed and 1 for muted. It is reset to 0 in onCreate and
     * flipped by the action of the mode 1 snackbar in mostrarMensaje. MarcadorTask plays a sound
     * only while it is 0.
     */
    public static int silenciado = 0;
    /**
     * Set to 1 only when the first reply field is "ex400", and set to 0 by the error codes
     * MarcadorTask knows. RutaTask draws nothing unless it is 1.
     */
    public static int accesoValido = 0;
    /**
     * Set to 1 before any navigation that leaves this screen on purpose, that is drawer clicks,
     * the back key and the "Reingresar" action. While it is 1, onPause does not start the
     * monitoring service.
     */
    public static int retornoMain = 0;
    /**
     * Filled from the comma-separated data of each valid MarcadorTask reply. estadoAcceso is first
     * set to "0" for a normal state or "1" for an access error, and is then overwritten with data
     * field 8 when access is valid.
     */
    public static String estadoAcceso;
    public static String estadoBus;
    public static String velocidadBus;
    public static String fechaHora;
    public static String estadoRuta;
    public static String estadoDatos;
    public static String mensajeNoticia;
    public static String prefijoAlarma;
    public static String nombreRuta;
    public static String codigoParada;
    public static String rutaOficialHabilitada;
    public static String rutaAlternaHabilitada;
    public static String paradasHabilitadas;
    public static String imagenHabilitada;
    public static String mostrarVelocidad;
    /**
     * Last instance that ran onCreate. cerrarActividad finishes it.
     */
    private static Activity actividadActual;
    public static String titulo;
    public static String latitud;
    public static String longitud;
    public static String fecha;
    public static String hora;
    public static String idConductor;
    public static String zonaHoraria;
    private AccountHeader header = null;
    private Drawer drawer = null;
    private GoogleMap mapa;
    private SharedPreferences prefs;
    private String intervaloActualizacion = "";
    private String modoRuta = "";
    private String alarmaCercania = "";
    private String distanciaAlarma = "";
    private String sonidoAlarma = "";
    private String tipoAlarma = "";
    private String miUbicacion = "";
    private String tipoMapa = "";
    /**
     * Set to 1 while marcadorTimer is scheduled. configurarMapa schedules only when it is 0, and
     * onPause and reiniciarMain put it back to 0 after cancelling.
     */
    private int marcadorActivo = 0;
    /**
     * Set to 1 once RutaTask is scheduled, so that later ticks do not schedule it again. onPause
     * and reiniciarMain put it back to 0 after cancelling.
     */
    private int rutaActiva = 0;
    private View mapView;
    /**
     * Drawable ids for the official route points and the stop markers that the delayed handlers
     * add.
     */
    int iconoRuta = R.drawable.punto_verde;
    int iconoParada = R.drawable.icon_parada;
    /**
     * Bus coordinates from the last tick, or the fixed placeholder point when there is no access
     * or no network. The proximity check reads them.
     */
    double latitudDispositivo = 0;
    double longitudDispositivo = 0;
    /**
     * A new Timer is created each time a task is scheduled. A java.util.Timer cannot be reused
     * once it has been cancelled, so reusing the old one would throw.
     */
    Timer marcadorTimer, rutaTimer;
    /**
     * Single bus or placeholder marker. Every tick removes it before adding the next one.
     */
    Marker marcadorActual;
    /**
     * Handlers on the UI thread that run the delayed, one-time loads of news, official route and
     * stops.
     */
    Handler noticiasHandler = new Handler();
    Handler rutaOficialHandler = new Handler();
    Handler paradasHandler = new Handler();
    MarcadorTask marcadorTask;
    RutaTask rutaTask;
    SoundPool soundPool;
    /**
     * Maps the fixed key soundId to the sample id that SoundPool.load returned, so that the
     * load-complete listener can play it.
     */
    HashMap<Integer, Integer> soundIds;
    private String codigoAcceso = "";
    /**
     * Becomes 1 after the first valid reply has renamed the stored token entry. This limits the
     * rewrite of the MONFORM2 preference to one time per instance.
     */
    public int tokensGuardados = 0;
    /**
     * Each flag becomes 1 after its delayed loader has run with network available. They stop
     * further posts from later ticks.
     */
    private int noticiasMostradas = 0;
    private int rutaOficialMostrada = 0;
    private int paradasMostradas = 0;
    /**
     * Set to 1 only after driver image bytes have been decoded and shown. While it is 0, every
     * valid tick tries to fetch the image again.
     */
    private int imagenCargada = 0;
    /**
     * 0 when the driver image is small at the bottom left, 1 when it is enlarged and centred.
     * alternarImagen toggles it.
     */
    private int imagenExpandida = 0;
    private RouteParser rutaPosibleLoader;
    private RouteLoader rutaOficialLoader;
    private StopParser paradasLoader;
    private NewsParser noticiasLoader;
    private ImageButton imagenConductor;
    CheckBox checkImagenConductor;
    /**
     * Holds only the "Ruta posible" markers from RutaTask, so that the next run can remove them
     * without touching the bus, route or stop markers.
     */
    List<Marker> marcadores = new ArrayList<>();
    /**
     * Fixed key into soundIds. The same key is overwritten on every alarm.
     */
    int soundId = 1;
    TextView noticias;

    private double toRadians(double degrees) {
        return Math.PI * degrees / 180.0;
    }

    private double toDegrees(double radians) {
        return 180.0 * radians / Math.PI;
    }

    /**
     * Great-circle distance by the spherical law of cosines. The angle in degrees becomes nautical
     * miles (times 60) and then statute miles (times 1.1515). "K" turns that into kilometres and
     * "M" into nautical miles, and any other unit returns statute miles. Example: (0,0) to (0,1)
     * gives an angle of 1 degree, so 60 × 1.1515 = 69.09 miles, and with "K" that is about 111.19
     * km. Identical points give 0.
     */
    private double distanciaEntre(double lat1, double lon1, double lat2, double lon2, String unit) {
        double theta = lon1 - lon2;
        // Cosine of the central angle between the two points. theta is the longitude difference in
        // degrees.
        double dist = (Math.sin(toRadians(lat1)) * Math.sin(toRadians(lat2))) + (Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2)) * Math.cos(toRadians(theta)));
        // acos returns the central angle in radians, in the range 0 to π.
        dist = Math.acos(dist);
        dist = toDegrees(dist);
        // One degree of arc is 60 nautical miles, and 1.1515 converts nautical miles to statute
        // miles.
        dist = dist * 60 * 1.1515;
        if (unit.equals("K")) {
            dist = dist * 1.609344;
        } else if (unit.equals("M")) {
            dist = dist * 0.8684;
        }
        return dist;
    }

    /**
     * Builds the drawer header with the header drawable and passes in the saved state. It must run
     * before the drawer is built, because the drawer takes this header.
     */
    private void construirEncabezado(boolean compacto, Bundle savedInstanceState) {
        //creamos el encabezado del drawer
        this.header = new AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(R.drawable.header)
                .withCompactStyle(compacto)
                .withSavedInstance(savedInstanceState)
                .build();
    }

    /**
     * Back press first closes an open drawer. Only when the drawer is closed does it fall through
     * to the default behaviour.
     */
    @Override
    public void onBackPressed() {
        //si el drawer esta abierto se cierra
        if (this.drawer != null && this.drawer.isDrawerOpen()) {
            this.drawer.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sets up views, preferences and the drawer, then the map. The order matters:
     * cargarPreferencias must fill intervaloActualizacion and tipoMapa before configurarMapa reads
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapa_main);

        noticias = (TextView) findViewById(R.id.noticias);

        mapView = findViewById(R.id.map);

        checkImagenConductor = (CheckBox) findViewById(R.id.imagenConductor);
        // The show-image checkbox starts checked but hidden. MarcadorTask reveals it when the
        // reply enables the driver image.
        checkImagenConductor.setChecked(true);
        checkImagenConductor.setVisibility(View.GONE);

        // Each new instance starts with the alarm sound allowed.
        silenciado = 0;

        TimeZone currentTimezone = TimeZone.getDefault();
        // The device time zone id is kept in a static field for other code. It is not read in this
        // class.
        zonaHoraria = currentTimezone.getID();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Preferences are read only here, so a settings change takes effect when the screen is
        // created again.
        cargarPreferencias();
        // Tells MainActivity that this screen is open.
        MainActivity.mapaOpen = true;

        // Stored so that the static cerrarActividad can finish this instance.
        actividadActual = this;

        //cargamos el Toolbar y colocamos como Action Bar del contexto actual
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the action bar, and the drawer builder below binds its toggle to it.
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);

        //construimos el headerResult
        construirEncabezado(false, savedInstanceState);

        //creamos el drawer
        this.drawer = new DrawerBuilder().withActivity(this)
                .withToolbar(toolbar)
                .withActionBarDrawerToggle(true)
                .withAccountHeader(header)
                .addDrawerItems(new PrimaryDrawerItem().withName(R.string.drawer_item_home).withTextColor(Color.parseColor(MainActivity.primaryColor)).withIcon(FontAwesome.Icon.faw_home).withIdentifier(1L), new PrimaryDrawerItem().withName(R.string.drawer_item_tokens).withTextColor(Color.parseColor(MainActivity.primaryColor)).withIcon(FontAwesome.Icon.faw_database).withIdentifier(2L), new PrimaryDrawerItem().withName(R.string.drawer_item_settings).withTextColor(Color.parseColor(MainActivity.primaryColor)).withIcon(FontAwesome.Icon.faw_cog).withIdentifier(3L), new DividerDrawerItem(),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_sitioweb).withTextColor(Color.parseColor(MainActivity.primaryColor)).withIcon(FontAwesome.Icon.faw_sign_in).withIdentifier(10L), new DividerDrawerItem(), new PrimaryDrawerItem().withName(R.string.drawer_item_contact).withTextColor(Color.parseColor(MainActivity.primaryColor)).withIcon(FontAwesome.Icon.faw_whatsapp).withIdentifier(4L),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_share).withTextColor(Color.parseColor(MainActivity.primaryColor)).withIcon(FontAwesome.Icon.faw_share_alt).withIdentifier(5L), new PrimaryDrawerItem().withName(R.string.drawer_item_help).withTextColor(Color.parseColor(MainActivity.primaryColor)).withIcon(FontAwesome.Icon.faw_question).withIdentifier(6L), new DividerDrawerItem(), new PrimaryDrawerItem().withName(R.string.drawer_item_exit).withIcon(FontAwesome.Icon.faw_times).withIdentifier(7L))
                .withOnDrawerNavigationListener(new Drawer.OnDrawerNavigationListener() {
                    // A navigation click reported by the drawer library simply closes this screen.
                    @Override
                    public boolean onNavigationClickListener(View view) {
                        finish();
                        return true;
                    }
                }).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    // Handles the drawer entries by identifier. 1 is home, 2 tokens, 3 settings, 4
                    // contact link, 5 share, 6 help, 7 exit, 10 website. Entries that set an
                    // intent go through reiniciarMain, which starts MainActivity, and then the
                    // chosen screen is started after it. The listener returns false in every case.
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {

                        // Divider items and null clicks do nothing.
                        if (drawerItem != null) {
                            Intent intent = null;
                            // Set before any finish, so that the onPause this navigation causes
                            // does not start the monitoring service.
                            retornoMain = 1;

                            // Entries 1, 2 and 3 cancel the timers and finish before the shared
                            // intent handling below runs. For entry 1 that handling starts
                            // MainActivity both from reiniciarMain and from the intent.
                            if (drawerItem.getIdentifier() == 1) {
                                intent = new Intent(MapaActivity.this, MainActivity.class);
                                cancelarTemporizadores();
                                finish();
                            } else if (drawerItem.getIdentifier() == 2) {
                                intent = new Intent(MapaActivity.this, TokensRegistrados.class);
                                cancelarTemporizadores();
                                finish();
                            } else if (drawerItem.getIdentifier() == 3) {
                                intent = new Intent(MapaActivity.this, Configuracion.class);
                                cancelarTemporizadores();
                                finish();
                            } else if (drawerItem.getIdentifier() == 4) {
                                // Opens the contact address in whatever app handles ACTION_VIEW
                                // for the URI.
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/15550100000"));
                            } else if (drawerItem.getIdentifier() == 5) {
                                // Share leaves intent null, so the screen stays open and
                                // reiniciarMain is not called.
                                MainActivity.shareApp();
                            } else if (drawerItem.getIdentifier() == 6) {
                                intent = new Intent(MapaActivity.this, Acercade.class);
                                // Help finishes without cancelling the timers here. reiniciarMain
                                // cancels them afterwards because the intent is set.
                                finish();
                            } else if (drawerItem.getIdentifier() == 7) {
                                //cerramos todas las actividades abiertas y terminamos el proceso
                                if (MainActivity.acercadeOpen)
                                    Acercade.finishActivity();
                                if (MainActivity.compartirOpen)
                                    Compartir.finishActivity();
                                if (MainActivity.configuracionOpen)
                                    Configuracion.finishActivity();
                                if (MainActivity.tokensOpen)
                                    TokensRegistrados.finishActivity();
                                // Exit finishes each screen whose open flag in MainActivity is
                                // set, cancels the timers, finishes this screen and then ends the
                                // whole process.
                                if (MainActivity.ready)
                                    MainActivity.closeActivity();
                                if (MainActivity.sitioWebOpen)
                                    openWebSite.finishActivity();
                                cancelarTemporizadores();
                                finish();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            } else if (drawerItem.getIdentifier() == 10) {
                                // The website entry does not call finish here. The intent block
                                // below finishes the screen through reiniciarMain.
                                intent = new Intent(MapaActivity.this, openWebSite.class);
                                cancelarTemporizadores();
                            }
                            // Common path for every entry that built an intent. reiniciarMain
                            // cancels timers, stops the service, finishes and starts MainActivity,
                            // and then the target screen is started.
                            if (intent != null) {
                                Log.i("MiTag", "2019 MENU:" + drawerItem.getIdentifier());
                                reiniciarMain();
                                finish();
                                startActivity(intent);
                            }
                        }
                        return false;
                    }
                })
                .withSavedInstance(savedInstanceState)
                .withShowDrawerOnFirstLaunch(true)
                .build();

        // Tapping the driver image switches it between its small and enlarged layouts.
        imagenConductor = (ImageButton) findViewById(R.id.imagen_Disp);
        imagenConductor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alternarImagen();
            }
        });

        // Any exception during map setup is only printed. The screen stays open, possibly without
        // a map or a refresh timer.
        try {
            configurarMapa();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the map from the map fragment, applies UI settings and the map type from the
     * preferences, installs the info window layout and schedules the refresh timer. onCreate and
     * onResume both call it, and the marcadorActivo guard keeps a second timer from being
     * scheduled while one is active.
     */
    @SuppressLint("NewApi")
    private void configurarMapa() {

        //obtenemos el objeto GoogleMap
        mapa = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

        // Without a map the method returns before scheduling MarcadorTask, so nothing on this
        // screen refreshes.
        if (mapa == null) {
            Toast.makeText(getApplicationContext(), "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
            return;
        }

        //establecemos tipo de mapa y eventos
        mapa.getUiSettings().a(true);
        mapa.getUiSettings().d(true);
        mapa.getUiSettings().f(true);
        mapa.getUiSettings().e(true);

        // tipoMapa "1" to "4" selects normal, hybrid, satellite or terrain. Any other value keeps
        // the map's current type.
        switch (tipoMapa) {
            case "1":
                mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            case "2":
                mapa.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
            case "3":
                mapa.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case "4":
                mapa.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                break;
            default:
                break;
        }

        mapa.getUiSettings().b(true);

        // The my-location layer is shown only when fine location has been granted and the
        // "listMiUbicacion" preference is "1".
        if (tienePermisoUbicacion() && miUbicacion.equals("1")) {
            mapa.setMyLocationEnabled(true);
        }

        mapa.getUiSettings().c(true);

        // Returning null from getInfoWindow keeps the library's default window frame and fills it
        // with the view from getInfoContents.
        mapa.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            // Null means "use the default frame" for every marker.
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            // Custom info window: the caption line shows marker.getTitle() in bold black and the
            // description line shows marker.getSnippet() in gray, both centred.
            @Override
            public View getInfoContents(Marker marker) {
                // Info window personalizada

                LinearLayout linearLayout = new LinearLayout(getBaseContext());
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                TextView tvCaption = new TextView(getBaseContext());
                tvCaption.setTextColor(Color.BLACK);
                tvCaption.setGravity(Gravity.CENTER);
                tvCaption.setTypeface(null, Typeface.BOLD);
                tvCaption.setText(marker.getTitle());

                TextView tvDescription = new TextView(getBaseContext());
                tvDescription.setTextColor(Color.GRAY);
                tvDescription.setGravity(Gravity.CENTER);
                tvDescription.setText(marker.getSnippet());

                linearLayout.addView(tvCaption);
                linearLayout.addView(tvDescription);

                return linearLayout;
            }
        });

        //ponemos a cargar los marcadores por primera vez
        if (marcadorActivo == 0) {

            // The code is read each time the timer is scheduled. The literal string "null" means
            // no code is saved, and MarcadorTask then skips the request.
            codigoAcceso = obtenerCodigoGuardado();

            // A fresh Timer and task are needed after onPause, because a cancelled Timer and
            // TimerTask cannot be scheduled again.
            marcadorTimer = new Timer();
            marcadorTask = new MarcadorTask();
            // First tick after 2.5 s, then every intervaloActualizacion milliseconds (default
            // "10000", so 10 s). The preference must parse as an integer.
            marcadorTimer.schedule(marcadorTask, 2500, Integer.parseInt(intervaloActualizacion));
            // Marks the timer as running, so that the configurarMapa call from onResume does not
            // schedule a second one.
            marcadorActivo = 1;
        }
    }

    /**
     * A new SoundPool with up to 6 streams is built on every call, after the previous one is
     * released, and one sound is loaded and played when loading completes.
     */
    private void reproducirAlarma(){
        // Stays null below API 21, where the legacy constructor is used instead.
        AudioAttributes audioAttributes = null;
        // Releasing the previous pool frees its loaded sample and streams before the new pool is
        // built.
        if (soundPool != null) {
            soundPool.release();
        }

        // Fallback sample when tipoAlarma maps to no listed case.
        int resID = R.raw.alarm5;
        // API 21 and above use the builder with audio attributes, and older versions use the
        // deprecated constructor on the music stream.
        if (Build.VERSION.SDK_INT >= 21) {
            audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .setMaxStreams(6)
                    .build();
        } else {
            soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
        }

        Log.i("MiTag", "2019 Sonido: "+ tipoAlarma);

        // First maps the preference string to an index. "alarm1" to "alarm9" give 0 to 8, "alarm0"
        // gives 9, and any other string leaves -1.
        int valor = -1;
        switch (tipoAlarma){
            case "alarm1":
                valor = 0;
                break;
            case "alarm2":
                valor = 1;
                break;
            case "alarm3":
                valor = 2;
                break;
            case "alarm4":
                valor = 3;
                break;
            case "alarm5":
                valor = 4;
                break;
            case "alarm6":
                valor = 5;
                break;
            case "alarm7":
                valor = 6;
                break;
            case "alarm8":
                valor = 7;
                break;
            case "alarm9":
                valor = 8;
                break;
            case "alarm0":
                valor = 9;
                break;
        }

        // Index to sample. Index 4 ("alarm5") and -1 both reach the default and play alarm5, and 9
        // picks a random sample.
        switch (valor){
            case 0:
                resID = R.raw.alarm1;
                break;
            case 1:
                resID = R.raw.alarm2;
                break;
            case 2:
                resID = R.raw.alarm3;
                break;
            case 3:
                resID = R.raw.alarm4;
                break;
            case 5:
                resID = R.raw.alarm6;
                break;
            case 6:
                resID = R.raw.alarm7;
                break;
            case 7:
                resID = R.raw.alarm8;
                break;
            case 8:
                resID = R.raw.alarm9;
                break;
            case 9:
                //alarma aleatoria
                Random rand = new Random();
                // nextInt(8) returns 0 to 7. 0 to 3 pick alarm1 to alarm4 and 5 to 7 pick alarm6
                // to alarm8, while 4 matches no case and keeps alarm5.
                int valPrint = rand.nextInt(8);
                switch (valPrint){
                    case 0:
                        resID = R.raw.alarm1;
                        break;
                    case 1:
                        resID = R.raw.alarm2;
                        break;
                    case 2:
                        resID = R.raw.alarm3;
                        break;
                    case 3:
                        resID = R.raw.alarm4;
                        break;
                    case 5:
                        resID = R.raw.alarm6;
                        break;
                    case 6:
                        resID = R.raw.alarm7;
                        break;
                    case 7:
                        resID = R.raw.alarm8;
                        break;
                    case 8:
                        resID = R.raw.alarm9;
                        break;
                }
                break;
            default:
                resID = R.raw.alarm5;
                break;
        }

        // A new map per call keeps a single entry, the id of the sample just loaded.
        soundIds = new HashMap<>();
        soundIds.put(soundId,soundPool.load(this, resID, 1));

        // Loading is asynchronous, so playback waits for this callback. Playing right after load
        // could find the sample not ready yet.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool1, int i, int i1) {
                //reproducimos con el volumen actual de medios
                AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // Volume is taken from the music stream, whichever stream the pool was built for.
                float currentVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
                float maxVolume = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // The ratio of current to maximum volume becomes the play volume on both channels.
                // Example: current 9 of max 15 gives 0.6 left and right.
                float leftVolume = currentVolume / maxVolume;
                float rightVolume = currentVolume / maxVolume;
                // Plays once (loop 0) at normal rate (1f) with priority 1.
                soundPool1.play((int)soundIds.get(soundId), leftVolume, rightVolume,1, 0, 1f);

            }
        });
    }

    /**
     * Shows a snackbar on mapView in one of three modes. Mode 0 is a plain notice whose text is
     * the action label. Mode 1 is an alarm with a mute toggle. Mode 2 is a persistent error with a
     * re-entry action. Any other value shows nothing.
     */
    public void mostrarMensaje(String numeroAlarma, String prefijoAlarma, int mostrarMensaje) {
        //mensaje en pantalla
        String acojerAlerta = "";

        // Mode 0 leaves the message body empty and puts the text in the yellow action label. Its
        // click handler is empty, so tapping the label does nothing.
        if (mostrarMensaje == 0){
            Snackbar snackBar1 = Snackbar.make(mapView, "", Snackbar.LENGTH_LONG).setAction(numeroAlarma, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            snackBar1.setActionTextColor(Color.YELLOW);
            snackBar1.show();
        }
        // Mode 1 shows the text in red for a long duration.
        if (mostrarMensaje == 1){
            // The action label reflects the mute state at the moment the bar is built. It offers
            // muting when sound is on and unmuting when it is off.
            if (silenciado == 0) {
                acojerAlerta = "Silenciar";
            } else {
                acojerAlerta = "Activar";
            }
            // The action flips the static silenciado flag, which decides whether later ticks call
            // reproducirAlarma.
            Snackbar snackBar = Snackbar.make(mapView, numeroAlarma, Snackbar.LENGTH_LONG)
                    .setAction(acojerAlerta, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (silenciado == 0) {
                                /* activamos el flag para silenciar la alarma */
                                silenciado = 1;
                            } else {
                                /* desactivamos el flag para activar la alarma */
                                silenciado = 0;
                            }
                        }
                    });

            snackBar.setActionTextColor(Color.YELLOW);

            // The snackbar's own text view is looked up by the design library's snackbar_text id
            // to turn the message red.
            View sbView = snackBar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.RED);
            snackBar.show();
        }
        // Mode 2 keeps its bar shown (LENGTH_INDEFINITE), unlike the other modes.
        if (mostrarMensaje == 2){
            // "Reingresar" stops the monitoring service, marks a return to main, restarts
            // MainActivity through reiniciarMain and then starts it again with its own intent. Any
            // exception on this path is swallowed.
            Snackbar snackBar = Snackbar.make(mapView, numeroAlarma, Snackbar.LENGTH_INDEFINITE)
                    .setAction("Reingresar", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                Intent intent = new Intent(MapaActivity.this, MainActivity.class);
                                Log.i("MiTag", "REINGRESAR PRESIONADO. Llamando a RegresarForzado()");
                                //REFRESCANDO DE MEMORIA EL SERVICIO DE MONITOREO EN SEGUNDO PLANO
                                if (MainActivity.serviceStarted == 1) {
                                    // A failure to stop the service is only logged, so the return
                                    // to main still goes ahead.
                                    try {
                                        MapaActivity.this.stopService(new Intent(MapaActivity.this, ServiceMonitorea.class));
                                        Log.i("MiTag", "2019 Servicio Monitoreo: Fuerza - Servicio Detenido");
                                    } catch (Exception e) {
                                        Log.e("MiTag", "Fatal Exception", e);
                                    }
                                }
                                // Set before finish, so that the onPause that follows does not
                                // start the monitoring service again.
                                retornoMain = 1;
                                Log.i("MiTag", "FLAG MONITOREO DISTANCIA: " + MainActivity.serviceStarted);
                                reiniciarMain();
                                finish();
                                startActivity(intent);

                            }catch (Exception e){

                            }
                        }
                    });

            snackBar.setActionTextColor(Color.YELLOW);
            View sbView = snackBar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.RED);
            snackBar.show();
        }
    }

    /**
     * Shows the driver image only when one has been loaded and the checkbox is checked. With no
     * image loaded it is always hidden, whatever the checkbox says.
     */
    public void cargaImagenConductor(View v){
        if (imagenCargada ==1) {
            if (checkImagenConductor.isChecked()) {
                imagenConductor.setVisibility(View.VISIBLE);
            } else {
                imagenConductor.setVisibility(View.GONE);
            }
        }else {
            imagenConductor.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the saved access code from the private "MONFORM1" preferences under "fPass". When
     * the key is absent the result is the literal string "null", which callers compare against.
     */
    public String obtenerCodigoGuardado(){
        //obtenemos el codigo guardado en Shared Preferences
        String codigoCarga = "";
        SharedPreferences respaldoForm1 = getSharedPreferences("MONFORM1", Context.MODE_PRIVATE);
        codigoCarga = respaldoForm1.getString("fPass", "null");

        if (codigoCarga.equals("null")){
            codigoCarga = "null";
        }

        return codigoCarga;
    }

    /**
     * Toggles the driver image between an enlarged centred layout and a small layout anchored at
     * the bottom left. The checkbox is hidden while the image is enlarged and shown again when it
     * shrinks.
     */
    public void alternarImagen(){
        if (imagenExpandida == 0){
            checkImagenConductor.setVisibility(View.GONE);
            //Obtiene el tamanio de pantalla del movil.
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // Sizes come from the full display metrics in pixels, not from the size of the map
            // view.
            int widthOp = displayMetrics.widthPixels;
            int heightOp = displayMetrics.heightPixels;

            // Enlarged size is 98% of the width and 71% of the height. Example: a 1080 × 1920
            // screen gives 1058.4 × 1363.2, which rounds to 1058 × 1363 pixels.
            double imageWidth = ((double)widthOp) * 0.98;
            double imageHeight = ((double)heightOp )* 0.71;

            int imageWidthResult = (int) Math.round(imageWidth);
            int imageHeightResult = (int) Math.round(imageHeight);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageWidthResult, imageHeightResult);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            imagenConductor.setLayoutParams(layoutParams);
            imagenExpandida = 1;
        }else{
            //Cambia a tamanio original la imagen
            int pixel = 140;
            // 140 dp and 115 dp are converted to pixels for the current density. At density 3.0
            // that is 420 and 345 pixels.
            int tamX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixel, getResources().getDisplayMetrics());
            pixel = 115;
            int tamY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixel, getResources().getDisplayMetrics());
            // RelativeLayout.LayoutParams takes width first, so the small image is 115 dp wide and
            // 140 dp tall.
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(tamY, tamX);
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            imagenConductor.setLayoutParams(layoutParams2);
            imagenExpandida = 0;
            checkImagenConductor.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only fine location is checked. Coarse permission alone returns false.
     */
    public boolean tienePermisoUbicacion() {
        return (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("MiTag", "2019 Mapa Activity: onDestroy");

        /*REFRESCANDO DE MEMORIA EL SERVICIO DE MONITOREO EN SEGUNDO PLANO*/
        if (MainActivity.serviceStarted == 1) {
            // When MainActivity.serviceStarted is 1, the background service is stopped when this
            // screen is destroyed.
            try {
                this.stopService(new Intent(this, ServiceMonitorea.class));
                Log.i("MiTag", "2019 Servicio Monitoreo: Minimizado - Servicio Detenido onDestroy");
            } catch (Exception e) {
                Log.e("MiTag", "Fatal Exception", e);
            }
        }
    }

    /**
     * Back key: stops the service when it is running, marks a return to main and goes back to
     * MainActivity. Other keys are passed to super but reported as not handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super is called for every key, but its return value is ignored, and the method answers
        // with its own handled flag.
        super.onKeyDown(keyCode, event);
        boolean handled = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                //volvemos a la actividad principal
                Intent intent = new Intent(this, MainActivity.class);
                //REFRESCANDO DE MEMORIA EL SERVICIO DE MONITOREO EN SEGUNDO PLANO
                Log.i("MiTag", "KEY DOWN PRESIONADO. Llamando a RegresarForzado()");
                if (MainActivity.serviceStarted == 1) {
                    try {
                        this.stopService(new Intent(this, ServiceMonitorea.class));
                        Log.i("MiTag", "2019 Servicio Monitoreo: Fuerza - Servicio Detenido");
                    } catch (Exception e) {
                        Log.e("MiTag", "Fatal Exception", e);
                    }
                }
                // Set before reiniciarMain and finish, so that onPause does not start the
                // monitoring service on the way out.
                retornoMain = 1;
                Log.i("MiTag", "FLAG MONITOREO DISTANCIA: " + MainActivity.serviceStarted);
                // reiniciarMain already finishes and starts MainActivity, and the finish and
                // startActivity calls that follow repeat this.
                reiniciarMain();
                finish();
                startActivity(intent);
                handled = true;
                break;
            }
            default: {
                break;
            }
        }

        // True only for the back key.
        return handled;
    }

    /**
     * Cancels both timers, then starts the background monitoring service unless it is already
     * flagged as running or the pause comes from leaving through a known exit. Below API 16 it
     * returns to MainActivity instead.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Above API 15 the timers are cancelled and the service may start. Otherwise reiniciarMain
        // finishes this screen.
        if (Build.VERSION.SDK_INT > 15) {
            // Flags are reset only when cancelling succeeds. After an exception the flag stays 1
            // and configurarMapa will not reschedule.
            if (marcadorActivo == 1) {
                //cancelamos el timer de los markers
                try {
                    marcadorTimer.cancel();
                    marcadorTimer.purge();
                    marcadorTask.cancel();
                    Log.e("MiTag", "PAUSE Mapa Activity: Se destruyo Timer MARCADOR.");
                    marcadorActivo = 0;
                } catch (Exception e) {
                    Log.e("MiTag", "Fatal Exception", e);
                }
            }
            // RutaTask has to be cancelled here as well. Otherwise it would keep drawing markers
            // on the map while the screen is paused.
            if (rutaActiva == 1) {
                //cancelamos el timer de la ruta seguida
                try {
                    rutaTimer.cancel();
                    rutaTimer.purge();
                    rutaTask.cancel();
                    Log.e("MiTag", "PAUSE Mapa Activity: Se destruyo Timer RUTA.");
                    rutaActiva = 0;
                } catch (Exception e) {
                    Log.e("MiTag", "PAUSE Mapa Activity: Fatal Exception", e);
                }
            }

            //STARTEAMOS EL SERVICIO DE MONITOREO EN SEGUNDO PLANO
            Log.e("MiTag", "SERVICIO - Flag Monitorea Distancia: flagServicioIniciado=" + MainActivity.serviceStarted + " RetornaMain=" + retornoMain);
            // The service starts only when MainActivity.serviceStarted is 0 and the pause was not a
            // return to MainActivity through this screen.
            if (MainActivity.serviceStarted == 0 && retornoMain == 0) {
                this.startService(new Intent(this, ServiceMonitorea.class));
                Log.e("MiTag", "2019 Servicio: Iniciado");
            }
        }else{
            // Finishes this screen and starts MainActivity. If serviceStarted is 1 it also stops
            // the service and sets retornoMain.
            reiniciarMain();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("MiTag", "2019 Mapa Activity: onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();

        //desactivamos el servicio de monitoreo en segundo plano
        Log.i("MiTag", "2019 Servicio: onResume - FlagMonitoreaDistancia = " + MainActivity.serviceStarted);
        // When MainActivity.serviceStarted is 1, the background service started on pause is stopped
        // once the map is visible again.
        if (MainActivity.serviceStarted == 1) {
            try {
                this.stopService(new Intent(this, ServiceMonitorea.class));
                Log.i("MiTag", "2019 Servicio Monitoreo: Minimizado - Servicio Detenido");
            } catch (Exception e) {
                Log.e("MiTag", "Fatal Exception", e);
            }
        }

        // Reapplies the map settings. The refresh timer is scheduled again only if onPause reset
        // marcadorActivo to 0.
        configurarMapa();
    }

    /**
     * The drawer and header write their selection and open state into the bundle before the
     * platform saves it, so that onCreate can restore them with withSavedInstance.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState = drawer.saveInstanceState(outState);
        outState = header.saveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e("MiTag", "2019 Mapa Activity: Start");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("MiTag", "2019 Mapa Activity: onStop");
    }

    /**
     * Reads every setting from the default shared preferences, with string defaults. Interval
     * "10000" ms, route mode "1", proximity alarm "1", sound "1", alarm type "alarm0" (random),
     * alarm distance "800" metres, my location "1", map type "1".
     */
    protected void cargarPreferencias() {
        // Update period in milliseconds, later passed to Integer.parseInt.
        intervaloActualizacion = prefs.getString("listIntervalo", "10000");
        modoRuta = prefs.getString("listRuta", "1");
        alarmaCercania = prefs.getString("listAlarma", "1");
        sonidoAlarma = prefs.getString("listAlarmaSonido", "1");
        // "alarm0" selects the random branch in reproducirAlarma.
        tipoAlarma = prefs.getString("listTipoAlarma", "alarm0");
        Log.i("MiTag", "2019 Preferencia Alarma Sonido: "+ tipoAlarma);
        // Threshold in metres, compared against the computed distance with Double.parseDouble.
        distanciaAlarma = prefs.getString("listAlarmaDistancia", "800");
        Log.i("MiTag", "2019 Preferencia Alarma Distancia: "+ distanciaAlarma);
        miUbicacion = prefs.getString("listMiUbicacion", "1");
        tipoMapa = prefs.getString("listTipoMapa", "1");
    }

    /**
     * Cancels whichever timers are flagged as active and stops the service when serviceStarted is
     * 1. Unlike onPause and reiniciarMain, it leaves marcadorActivo and rutaActiva at 1.
     */
    protected void cancelarTemporizadores() {
        if (marcadorActivo == 1) {
            //cancelamos el timer de los markers
            marcadorTimer.cancel();
            marcadorTimer.purge();
            marcadorTask.cancel();
        }
        if (rutaActiva == 1) {
            //cancelamos el timer de la ruta seguida
            rutaTimer.cancel();
            rutaTimer.purge();
            rutaTask.cancel();
        }

        /*REFRESCANDO DE MEMORIA EL SERVICIO DE MONITOREO EN SEGUNDO PLANO*/
        if (MainActivity.serviceStarted == 1) {
            try {
                this.stopService(new Intent(this, ServiceMonitorea.class));
                Log.e("MiTag", "ATRAS: Se destruyo Timer Monitoreo Distancia Minimizado.");
            } catch (Exception e) {
                Log.e("MiTag", "Fatal Exception", e);
            }
        }
    }

    /**
     * Cancels both timers, stops the service when serviceStarted is 1, then finishes and
     * opens MainActivity.
     */
    protected void reiniciarMain() {
        Intent mStartActivity = new Intent(this, MainActivity.class);
        // Each cancel is wrapped so that a failure is logged and the method still goes on to
        // finish and return to MainActivity.
        if (marcadorActivo == 1) {
            //cancelamos el timer de los markers
            try {
                marcadorTimer.cancel();
                marcadorTimer.purge();
                marcadorTask.cancel();
                Log.e("MiTag", "Mapa Activity: Se destruyo Timer MARCADOR.");
                marcadorActivo = 0;
            } catch (Exception e) {
                Log.e("MiTag", "Fatal Exception", e);
            }
        }
        if (rutaActiva == 1) {
            //cancelamos el timer de la ruta seguida
            try {
                rutaTimer.cancel();
                rutaTimer.purge();
                rutaTask.cancel();
                Log.e("MiTag", "Mapa Activity: Se destruyo Timer RUTA.");
                rutaActiva = 0;
            } catch (Exception e) {
                Log.e("MiTag", "Mapa Activity: Fatal Exception", e);
            }
        }

        /*REFRESCANDO DE MEMORIA EL SERVICIO DE MONITOREO EN SEGUNDO PLANO*/
        Log.i("MiTag", "2019 Servicio: FlagMonitoreaDistancia = " + MainActivity.serviceStarted);
        if (MainActivity.serviceStarted == 1) {
            try {
                //STOPEAMOS EL SERVICIO DE MONITOREO EN SEGUNDO PLANO
                this.stopService(new Intent(this, ServiceMonitorea.class));
                Log.i("MiTag", "2019 Monitoreo: Minimizado - Servicio Detenido");
            } catch (Exception e) {
                Log.e("MiTag", "Fatal Exception", e);
            }
            // retornoMain is set here only when serviceStarted is 1. Callers that need it set it
            // themselves before calling.
            retornoMain = 1;
        }

        // The screen is finished before MainActivity is started, so the map is not left on the
        // back stack.
        finish();
        startActivity(mStartActivity);
    }

    /**
     * Finishes the instance stored by the last onCreate. actividadActual is null until then, so a
     * call before any instance exists throws.
     */
    public static void cerrarActividad() {
        actividadActual.finish();
    }

    /**
     * Repeating task for the possible route, scheduled every 45 s by MarcadorTask. Each run swaps
     * the previous "Ruta posible" markers for a fresh set from RouteParser, all drawn with one
     * randomly chosen dot icon.
     */
    class RutaTask extends TimerTask {

        @Override
        public void run() {

            // Timer callbacks run on the Timer thread, so all map and marker work is posted to the
            // UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Default icon, which stays in place when the random value matches no case.
                    int icono = R.drawable.punto_rojo;
                    int primerValor = 0;

                    // Nothing is cleared or drawn unless the last reply granted access and the
                    // network is available.
                    if (accesoValido == 1) {
                        if (MainActivity.isNetworkAvailable()) {

                            // Removes the old route markers before loading, so points from earlier
                            // runs do not pile up.
                            int tamanioMarcadores = marcadores.size();
                            for (int a = 0; a < tamanioMarcadores; a++) {
                                if (marcadores.get(a) != null) {
                                    marcadores.get(a).remove();
                                }
                            }

                            // A new list replaces the old one, and only markers added in this run
                            // are tracked.
                            marcadores = new ArrayList<Marker>();
                            List<String> lats = new ArrayList<>();
                            List<String> lngs = new ArrayList<>();
                            List<String> tiempos = new ArrayList<>();

                            // Reads the lists once the loader's done flag is false.
                            rutaPosibleLoader = new RouteParser();
                            rutaPosibleLoader.fetch();
                            //esperamos a que termine la carga
                            while (rutaPosibleLoader.done) ;
                            // lats, lngs and tiempos are parallel lists indexed together, and
                            // their length is taken from lats.
                            lats = rutaPosibleLoader.getLats();
                            lngs = rutaPosibleLoader.getLngs();
                            tiempos = rutaPosibleLoader.getTimes();

                            // An empty result leaves the map with no "Ruta posible" markers, since
                            // the old ones were already removed.
                            int cantidad = lats.size(); //cant para repetir
                            if (cantidad > 0) {

                                //OBTENEMOS UN COLOR QUE SERA APLICADO AL MARCADOR - ALEATORIO
                                Random rand = new Random();
                                // nextInt(10) + 1 gives 1 to 10. Case 7 is absent, so 7 keeps the
                                // red dot, and every point of this run shares the chosen icon.
                                primerValor = rand.nextInt(10);
                                primerValor = primerValor + 1;
                                switch (primerValor) {
                                    case 1:
                                        icono = R.drawable.punto_rojo;
                                        break;
                                    case 2:
                                        icono = R.drawable.punto_10;
                                        break;
                                    case 3:
                                        icono = R.drawable.punto_9;
                                        break;
                                    case 4:
                                        icono = R.drawable.punto_4;
                                        break;
                                    case 5:
                                        icono = R.drawable.punto_amarillo;
                                        break;
                                    case 6:
                                        icono = R.drawable.punto_6;
                                        break;
                                    case 8:
                                        icono = R.drawable.punto_amarillo;
                                        break;
                                    case 9:
                                        icono = R.drawable.punto_9;
                                        break;
                                    case 10:
                                        icono = R.drawable.punto_10;
                                        break;
                                    default:
                                        break;
                                }

                                for (int a = 0; a < cantidad; a++) {
                                    // Points with an empty latitude or longitude are skipped. A
                                    // non-numeric value makes parseDouble throw inside this UI
                                    // runnable.
                                    if (!TextUtils.isEmpty(lats.get(a)) && !TextUtils.isEmpty(lngs.get(a))) {

                                        String tiempo = tiempos.get(a);

                                        // Each marker's snippet is the matching entry of the times
                                        // list.
                                        marcadores.add(mapa.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(lats.get(a)), Double.parseDouble(lngs.get(a)))).title("Ruta posible").snippet(tiempo).icon(BitmapDescriptorFactory.fromResource(icono))));
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

///////////////////// INICIO DE TASK DE MARCADORES

    class MarcadorTask extends TimerTask {

        /**
         * Refresh tick: stops the monitoring service if it is flagged as running, then, when a
         * code is saved and the network is up, requests and applies the bus state on the UI
         * thread.
         */
        @Override
        public void run() {
            // All work, including the server request and image fetch, runs inside this UI-thread
            // runnable.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    /*REFRESCANDO DE MEMORIA EL SERVICIO DE MONITOREO EN SEGUNDO PLANO*/
                    Log.i("MiTag", "2019 Servicio: MiTareaRefrescar - FlagMonitoreaDistancia = " + MainActivity.serviceStarted);
                    // Each tick stops the background service when serviceStarted is 1, so
                    // it is not running while the map is refreshing.
                    if (MainActivity.serviceStarted == 1) {
                        try {
                            //STOPEAMOS EL SERVICIO DE MONITOREO EN SEGUNDO PLANO
                            MapaActivity.this.stopService(new Intent(MapaActivity.this, ServiceMonitorea.class));
                            Log.i("MiTag", "2019 Servicio Monitoreo: Carga Marcador - Servicio Detenido");
                        } catch (Exception e) {
                            Log.e("MiTag", "Fatal Exception", e);
                        }
                    }

                    // With the saved code equal to "null", the tick ends here and the map is left
                    // unchanged.
                    Log.i("MiTag", "2019 Timer MARCADOR: Llamando");

                    //verificamos que existan parametros
                    if (!codigoAcceso.equals("null")) {
                        // Without network the bus is replaced by the fixed-position "SIN CONEXION"
                        // marker further below.
                        if (MainActivity.isNetworkAvailable()) {
                            try {

                                // A new LoginActivity object is made only to call requestLogin. It
                                // is also kept in the static conexionServicio.
                                conexionServicio = new LoginActivity();
                                // The reply is expected as "status;data", where data is a
                                // comma-separated list of at least 41 fields.
                                String cadena = conexionServicio.requestLogin(codigoAcceso);

                                // A reply without a semicolon gives a single element. For "ex400"
                                // the read of index 1 below then throws, and the catch shows the
                                // mode 2 error.
                                String[] cadenaRecibida = cadena.split(";");
                                String tituloAlerta = "";
                                String descripcionAlerta = "";

                                // Reset to "0" each tick. The error cases set it to "1", and a
                                // valid reply overwrites it with data field 8.
                                estadoAcceso = "0";  // 0 normal       1 error de acceso al mensaje

                                // The status is trimmed before matching. Any code not listed
                                // leaves accesoValido as the previous tick set it and leaves the
                                // alert texts empty.
                                switch (cadenaRecibida[0].trim()) {
                                    case "ex400":
                                        accesoValido = 1;
                                        break;
                                    case "ex401":
                                        accesoValido = 0;
                                        //acceso no valido.
                                        tituloAlerta = "CODIGO DE ACCESO NO DISPONIBLE";
                                        descripcionAlerta = "El código ingresado ya no es Válido. Por favor contacte al emisor del Código.";
                                        estadoAcceso = "1";
                                        break;
                                    case "ex402":
                                        accesoValido = 0;
                                        //se bloqueo el acceso.
                                        tituloAlerta = "ACCESO BLOQUEADO";
                                        descripcionAlerta = "Demasiados intentos fallidos,\nse bloquea el acceso por 15 minutos.";
                                        estadoAcceso = "1";
                                        break;
                                    case "ex403":
                                        accesoValido = 0;
                                        //codigo fuera de horario.
                                        tituloAlerta = "CODIGO FUERA DE HORARIO";
                                        descripcionAlerta = "Su código esta restringido\npara acceder en este horario.";
                                        estadoAcceso = "1";
                                        break;
                                    case "lagInternet":
                                        accesoValido = 0;
                                        tituloAlerta = "CONEXION A INTERNET INESTABLE";
                                        descripcionAlerta = "Conexión a Internet Inestable;\npor favor ingrese nuevamente.";
                                        estadoAcceso = "1";
                                        break;
                                    // A literal "null" status is treated like an unstable
                                    // connection.
                                    case "null":
                                        accesoValido = 0;
                                        tituloAlerta = "CONEXION A INTERNET INESTABLE";
                                        descripcionAlerta = "Conexión a Internet Inestable;\npor favor ingrese nuevamente.";
                                        estadoAcceso = "1";
                                        break;
                                }

                                // Valid access draws the bus. Any other state goes to the
                                // placeholder marker with the alert texts.
                                if (accesoValido == 1) {
                                    // Fixed positions in the data: 0 title, 3 driver id, 8 state,
                                    // 11 to 15 route, alternate route, stops, speed and image
                                    // switches, 18 and 19 latitude and longitude, 20 and 21 date
                                    // and time, 23 icon number, 24 speed text, 26 engine, 36
                                    // movement, 38 route name, 39 stop code, 40 show-speed switch.
                                    // Fewer fields throw, and the catch shows the mode 2 error.
                                    String[] cadenaDato = cadenaRecibida[1].split(",");
                                    mensajeNoticia = "";
                                    titulo = cadenaDato[0];
                                    prefijoAlarma = "";
                                    // Coordinates stay strings here and are parsed with
                                    // Double.parseDouble further below.
                                    latitud = cadenaDato[18];
                                    longitud = cadenaDato[19];
                                    fecha = cadenaDato[20];
                                    hora = cadenaDato[21];
                                    estadoBus = "0";
                                    estadoAcceso = cadenaDato[8];
                                    nombreRuta = cadenaDato[38];
                                    estadoDatos = "1";
                                    codigoParada = cadenaDato[39];
                                    rutaOficialHabilitada = cadenaDato[11];
                                    rutaAlternaHabilitada = cadenaDato[12];
                                    paradasHabilitadas = cadenaDato[13];
                                    velocidadBus = cadenaDato[14];
                                    imagenHabilitada = cadenaDato[15];
                                    mostrarVelocidad = cadenaDato[40];
                                    // Date and time joined with one space.
                                    fechaHora = fecha + " " + hora;
                                    idConductor = cadenaDato[3];
                                    estadoRuta = "0";

                                    // Two-digit icon number that selects the bus drawable.
                                    String atrPos = cadenaDato[23];
                                    String speedParser = cadenaDato[24];
                                    String enc_mot = cadenaDato[26];
                                    String aux_enc_mot = "Apagada";
                                    // Movement flag, read only when the engine flag is "1".
                                    String enc_mov = cadenaDato[36];
                                    String aux_enc_mov = "\nParqueada";

                                    //estado del motor y movimiento
                                    String vel_mot = "";
                                    // Builds the engine, movement and speed lines. Engine off
                                    // always gives "Apagada" and "Parqueada". Speed is added only
                                    // when the engine and movement flags are both "1", speed
                                    // display is "1" and the speed text is not "0".
                                    if (enc_mot.equals("1")) {
                                        aux_enc_mot = "Encendida";
                                        if (enc_mov.equals("1")) {
                                            aux_enc_mov = "\nEn movimiento";

                                            // Example: speed "45" gives "\n45 Km/h", shown under
                                            // "En movimiento".
                                            if (mostrarVelocidad.equals("1")){
                                                if (!speedParser.equals("0")){
                                                    vel_mot = "\n" + speedParser + " Km/h";
                                                }
                                            }
                                        } else {
                                            aux_enc_mov = "\nParqueada";
                                        }
                                    }

                                    // Example with engine on, moving, speed 45:
                                    // "fecha\nhora\nEncendida\nEn movimiento \n45 Km/h". With the
                                    // engine off it ends "Apagada\nParqueada " with a trailing
                                    // space.
                                    String descripcion = fecha + "\n" + hora + "\n" + aux_enc_mot + aux_enc_mov + " " + vel_mot;
                                    Log.i("MiTag", "2019: Titulo: "+ titulo + "- Fecha y Hora: "+ fecha + " " + hora + " - LAT Y LON: "+latitud+", "+longitud);

                                        //si es el primer guardado
                                        if (tokensGuardados == 0) {
                                            //Recogemos los Tokens Registrados en memoria
                                            SharedPreferences respaldoForm = getSharedPreferences("MONFORM2", Context.MODE_PRIVATE);
                                            // The token list is read from the private "MONFORM2"
                                            // preferences under "tokens". A missing key gives the
                                            // string "null", and the rewrite is then skipped.
                                            String preLoad = respaldoForm.getString("tokens", "null");

                                            // The list is rewritten only when it exists and is not
                                            // empty. tokensGuardados still becomes 1 in either
                                            // case.
                                            if (!preLoad.equals("null")) {
                                                if (preLoad.length() > 0) {
                                                    // Entries are "name:code" separated by commas. Each
                                                    // entry whose code equals the current access code is
                                                    // renamed to the server title.
                                                    String[] aux = preLoad.split(",");
                                                    String toSave = "";

                                                    //guardamos el titulo recibido como nombre del token actual
                                                    for (String value : aux) {
                                                        // An entry without a colon makes index 1 throw, and
                                                        // the tick ends in the mode 2 error before
                                                        // tokensGuardados is set.
                                                        String[] aux1 = value.split(":");
                                                        // Example: "Bus A:123,Bus B:456" with code 456 and
                                                        // title "Linea 5" becomes "Bus A:123,Linea 5:456,"
                                                        // including the trailing comma.
                                                        if (aux1[1].equals(codigoAcceso)) {
                                                            toSave += titulo + ":" + aux1[1] + ",";
                                                        } else {
                                                            toSave += value + ",";
                                                        }
                                                    }

                                                    //update the tokens saved
                                                    SharedPreferences.Editor editor = respaldoForm.edit();
                                                    // commit writes synchronously, so the new names are
                                                    // stored before the tick continues.
                                                    editor.putString("tokens", toSave);
                                                    editor.commit();
                                                }
                                            }
                                            // Set after the first attempt, so the rewrite happens
                                            // once per instance.
                                            tokensGuardados = 1;
                                        }

                                        // Only the bus position is added to this builder.
                                        LatLngBounds.Builder latLngBuilder = new LatLngBounds.Builder();
                                        int imagen = R.drawable.icon_bus_1;
                                        // "01" to "40" map to icon_bus_1 to icon_bus_40. Any other
                                        // text, including "1" without the leading zero, falls back
                                        // to icon_bus_1.
                                        switch (atrPos) {
                                            case "01":
                                                imagen = R.drawable.icon_bus_1;
                                                break;
                                            case "02":
                                                imagen = R.drawable.icon_bus_2;
                                                break;
                                            case "03":
                                                imagen = R.drawable.icon_bus_3;
                                                break;
                                            case "04":
                                                imagen = R.drawable.icon_bus_4;
                                                break;
                                            case "05":
                                                imagen = R.drawable.icon_bus_5;
                                                break;
                                            case "06":
                                                imagen = R.drawable.icon_bus_6;
                                                break;
                                            case "07":
                                                imagen = R.drawable.icon_bus_7;
                                                break;
                                            case "08":
                                                imagen = R.drawable.icon_bus_8;
                                                break;
                                            case "09":
                                                imagen = R.drawable.icon_bus_9;
                                                break;
                                            case "10":
                                                imagen = R.drawable.icon_bus_10;
                                                break;
                                            case "11":
                                                imagen = R.drawable.icon_bus_11;
                                                break;
                                            case "12":
                                                imagen = R.drawable.icon_bus_12;
                                                break;
                                            case "13":
                                                imagen = R.drawable.icon_bus_13;
                                                break;
                                            case "14":
                                                imagen = R.drawable.icon_bus_14;
                                                break;
                                            case "15":
                                                imagen = R.drawable.icon_bus_15;
                                                break;
                                            case "16":
                                                imagen = R.drawable.icon_bus_16;
                                                break;
                                            case "17":
                                                imagen = R.drawable.icon_bus_17;
                                                break;
                                            case "18":
                                                imagen = R.drawable.icon_bus_18;
                                                break;
                                            case "19":
                                                imagen = R.drawable.icon_bus_19;
                                                break;
                                            case "20":
                                                imagen = R.drawable.icon_bus_20;
                                                break;
                                            case "21":
                                                imagen = R.drawable.icon_bus_21;
                                                break;
                                            case "22":
                                                imagen = R.drawable.icon_bus_22;
                                                break;
                                            case "23":
                                                imagen = R.drawable.icon_bus_23;
                                                break;
                                            case "24":
                                                imagen = R.drawable.icon_bus_24;
                                                break;
                                            case "25":
                                                imagen = R.drawable.icon_bus_25;
                                                break;
                                            case "26":
                                                imagen = R.drawable.icon_bus_26;
                                                break;
                                            case "27":
                                                imagen = R.drawable.icon_bus_27;
                                                break;
                                            case "28":
                                                imagen = R.drawable.icon_bus_28;
                                                break;
                                            case "29":
                                                imagen = R.drawable.icon_bus_29;
                                                break;
                                            case "30":
                                                imagen = R.drawable.icon_bus_30;
                                                break;
                                            case "31":
                                                imagen = R.drawable.icon_bus_31;
                                                break;
                                            case "32":
                                                imagen = R.drawable.icon_bus_32;
                                                break;
                                            case "33":
                                                imagen = R.drawable.icon_bus_33;
                                                break;
                                            case "34":
                                                imagen = R.drawable.icon_bus_34;
                                                break;
                                            case "35":
                                                imagen = R.drawable.icon_bus_35;
                                                break;
                                            case "36":
                                                imagen = R.drawable.icon_bus_36;
                                                break;
                                            case "37":
                                                imagen = R.drawable.icon_bus_37;
                                                break;
                                            case "38":
                                                imagen = R.drawable.icon_bus_38;
                                                break;
                                            case "39":
                                                imagen = R.drawable.icon_bus_39;
                                                break;
                                            case "40":
                                                imagen = R.drawable.icon_bus_40;
                                                break;
                                            default:
                                                imagen = R.drawable.icon_bus_1;
                                        }

                                        // Unparseable coordinates throw here, and the catch shows
                                        // the mode 2 error before any marker changes.
                                        latitudDispositivo = Double.parseDouble(latitud);
                                        longitudDispositivo = Double.parseDouble(longitud);

                                        // Title is the server title and snippet the multi-line
                                        // status text, shown by the custom info window.
                                        MarkerOptions dispositivoMark = new MarkerOptions()
                                                .position(new LatLng(latitudDispositivo, longitudDispositivo))
                                                .title(titulo)
                                                .snippet(descripcion);
                                        dispositivoMark.icon(BitmapDescriptorFactory.fromResource(imagen));

                                    // The previous bus marker is removed before the new one is
                                    // added, so only one bus marker stays on the map.
                                    if (marcadorActual != null) {
                                        marcadorActual.remove();
                                    }
                                        // addMarker returns the handle that the next tick removes.
                                        marcadorActual = mapa.addMarker(dispositivoMark);

                                        latLngBuilder.include(new LatLng(latitudDispositivo, longitudDispositivo));
                                        // The info window opens every tick, so the status text
                                        // stays visible as it updates.
                                        marcadorActual.showInfoWindow();

                                        CameraPosition cameraPos;

                                        // The camera recentres on the bus at zoom 17 on every
                                        // tick, whatever the user last panned or zoomed to.
                                        cameraPos = new CameraPosition.Builder()
                                                .target(new LatLng(latitudDispositivo, longitudDispositivo)).zoom(17.0F).build();

                                        mapa.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPos));

                                        ///////////////////////// CARGAMOS LA IMAGEN DEL CONDUCTOR

                                        if (imagenHabilitada.equals("1") && !idConductor.equals("") && imagenCargada == 0) {
                                            // The image requires the image switch "1", a non-empty
                                            // driver id and no image loaded yet. The checkbox is
                                            // shown from then on.
                                            checkImagenConductor.setVisibility(View.VISIBLE);
                                            // Unchecked keeps the image hidden. imagenCargada
                                            // stays 0, so the check repeats each tick.
                                            if (checkImagenConductor.isChecked()) {
                                                // The image address is the base URL from
                                                // MainActivity followed by the driver id.
                                                String ruta = MainActivity.imageBaseUrl + idConductor;

                                                // get() waits for the task's result, so the bitmap
                                                // is decoded within this same tick.
                                                BytesFetchTask j = new BytesFetchTask();
                                                try {
                                                    // Any exception while fetching or decoding is
                                                    // ignored, and imagenCargada stays 0, so a later
                                                    // tick retries.
                                                    byte[] retorno = (byte[]) j.execute(ruta).get();

                                                        // A null or empty result loads nothing and leaves
                                                        // the retry open.
                                                        if (retorno != null) {
                                                            if (retorno.length > 0) {
                                                                Bitmap bmp = BitmapFactory.decodeByteArray(retorno, 0, retorno.length);
                                                                imagenConductor.setImageBitmap(bmp);
                                                                imagenConductor.setVisibility(View.VISIBLE);
                                                                imagenCargada = 1;
                                                            }
                                                        }
                                                } catch (Exception e) {

                                                }
                                            } else {
                                                // The checkbox is unchecked, so the image stays
                                                // hidden.
                                                imagenConductor.setVisibility(View.GONE);
                                            }
                                        }

                                        /////////////////////
                                        int versionSis = Build.VERSION.SDK_INT;

                                        //dibujar ruta posible si lo requiere el cliente
                                        if (modoRuta.equals("1")) {
                                            // Possible route requires route mode "1",
                                            // MainActivity.pendingCount equal to 1, the alternate
                                            // route switch "1" from the server, rutaActiva 0 and
                                            // API above 15.
                                            Log.i("MiTag","2019 RUTA ALTERNA: Ruta Tentativa activada");
                                            /**ruta posible solo con GPS activo**/
                                            if (MainActivity.pendingCount == 1) {
                                                Log.i("MiTag","2019 RUTA ALTERNA: GPS del dispositivo celular Activado");
                                                // rutaActiva blocks the scheduling after the first
                                                // time, so one RutaTask runs until onPause or
                                                // reiniciarMain cancels it.
                                                if (rutaActiva == 0 && rutaAlternaHabilitada.equals("1")) {
                                                    Log.i("MiTag","2019 RUTA ALTERNA: Flag 0");
                                                    // Below API 16 RutaTask is never scheduled.
                                                    if (versionSis > 15) {
                                                        /* Usa el flag para que unicamente se cargue la ruta alterna. */
                                                        Log.i("MiTag","2019 RUTA ALTERNA: Tarea Ruta Alterna iniciada por unica vez");

                                                        /* Inicia el flag una unica vez para que no vuelva a cargarse  */
                                                        rutaActiva = 1;

                                                        // A new Timer is needed because onPause may have
                                                        // cancelled the previous one.
                                                        rutaTimer = new Timer();
                                                        rutaTask = new RutaTask();
                                                        // The first run comes after 45 s and then every 45
                                                        // s.
                                                        rutaTimer.schedule(rutaTask, 45000, 45000);
                                                    }
                                                }
                                            } else {
                                                if (versionSis > 15) {
                                                    // When pendingCount is not 1, a mode 0 notice asks
                                                    // the user to turn on GPS on every tick.
                                                    mostrarMensaje("Para conocer la Ruta posible, debe activar su GPS.", "amarillo", 0);
                                                }
                                            }
                                        }

                                        ///////////////////////// NOTICIA

                                        if (versionSis > 15) {
                                            // News, official route and stops load only above API
                                            // 15, each after its own delay and only once per
                                            // instance.
                                            if (noticiasMostradas == 0) {
                                                // After 8 s the first news lines are shown in the
                                                // ticker view. The flag is set inside the runnable,
                                                // so later ticks may post again until one run has
                                                // found network.
                                                noticiasHandler.postDelayed(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        // Without network the runnable does nothing and
                                                        // leaves noticiasMostradas at 0.
                                                        if (MainActivity.isNetworkAvailable()) {
                                                            Log.i("MiTag", "2019 Noticias: INICIANDO DESPLEGADO DE NOTICIAS");

                                                            // Empty defaults, replaced by the loader's lists
                                                            // below.
                                                            List<String> units = new ArrayList<>();
                                                            List<String> gondolas = new ArrayList<>();
                                                            // Reads the lists once the loader's done flag is
                                                            // false.
                                                            noticiasLoader = new NewsParser();
                                                            noticiasLoader.fetch();
                                                            //esperamos a que termine la carga
                                                            while (noticiasLoader.done) ;
                                                            // Only the first entry of each list is shown. An empty
                                                            // list (no news line, or a failed request) gives an
                                                            // empty part.
                                                            units = noticiasLoader.getUnits();
                                                            gondolas = noticiasLoader.getGondolas();

                                                            // Only the first entry of each list is used.
                                                            String mensaje1 = units.isEmpty() ? "" : units.get(0);
                                                            String mensaje2 = gondolas.isEmpty() ? "" : gondolas.get(0);

                                                            // If both parts are empty the view is left
                                                            // unchanged, and the flag is still set below.
                                                            if (mensaje1.length() != 0 || mensaje2.length() != 0) {

                                                                try {
                                                                    Log.i("MiTag", "2019 Noticias: NOTICIAS CARGADAS DESDE SERVIDOR");
                                                                    // The two parts are joined with two spaces. Example:
                                                                    // "Ruta A" and "Linea 5" give "Ruta A  Linea 5".
                                                                    String texto = mensaje1 + "  " + mensaje2;
                                                                    noticias.setSingleLine();
                                                                    noticias.isSelected();
                                                                    // parseColor throws for an unrecognised colour
                                                                    // string. The catch prints the error, and the text
                                                                    // may then stay unset.
                                                                    noticias.setBackgroundColor(Color.parseColor(MainActivity.textColor));
                                                                    noticias.setText(texto);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                            // The news is marked as shown after any
                                                            // network-backed run, even when nothing was
                                                            // displayed.
                                                            noticiasMostradas = 1;
                                                        }
                                                    }
                                                }, 8000);
                                            }

                                            ///////////////////////// RUTA OFICIAL

                                            //start the handler to show the line
                                            if (rutaOficialMostrada == 0 && rutaOficialHabilitada.equals("1")) {

                                                // After 10 s the official route points from
                                                // RouteLoader are drawn once, each as a marker
                                                // titled "Ruta Oficial". They are not tracked in
                                                // marcadores, so RutaTask never removes them.
                                                rutaOficialHandler.postDelayed(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        // Checked again inside the runnable because several
                                                        // ticks may have posted it. The first run with
                                                        // network sets the flag, and later runs skip.
                                                        if (rutaOficialMostrada == 0) {
                                                            if (MainActivity.isNetworkAvailable()) {
                                                            Log.i("MiTag", "2019 Ruta Oficial: INICIANDO DESPLEGADO UNICO DE RUTA OFICIAL");

                                                                // Empty defaults, replaced by the loader's lists
                                                                // below.
                                                                List<String> latitudes = new ArrayList<>();
                                                                List<String> longitudes = new ArrayList<>();
                                                                // Reads the lists once the loader's loading flag is
                                                                // false.
                                                                rutaOficialLoader = new RouteLoader();
                                                                rutaOficialLoader.loadRoute();
                                                                //esperamos a que termine la carga
                                                                while (rutaOficialLoader.loading) ;
                                                                latitudes = rutaOficialLoader.getLatitudes();
                                                                longitudes = rutaOficialLoader.getLongitudes();

                                                                // latitudes and longitudes are parallel lists, and
                                                                // the point count comes from latitudes.
                                                                int cantidadPuntos = latitudes.size();
                                                                if (cantidadPuntos > 0) {
                                                                    try {
                                                                        Log.i("MiTag", "2019 Ruta Oficial: RUTA CARGADA DESDE SERVIDOR");
                                                                        // A parse error on one point ends the loop through
                                                                        // the catch. Points already added stay, and the rest
                                                                        // are dropped.
                                                                        for (int a = 0; a < cantidadPuntos; a++) {
                                                                            if (!TextUtils.isEmpty(latitudes.get(a)) && !TextUtils.isEmpty(longitudes.get(a))) {
                                                                                mapa.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(latitudes.get(a)), Double.parseDouble(longitudes.get(a)))).title("Ruta Oficial").icon(BitmapDescriptorFactory.fromResource(iconoRuta)));
                                                                            }
                                                                        }
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            // Set after any network-backed run, even if no
                                                            // points were drawn, so the route is not loaded
                                                            // again.
                                                            rutaOficialMostrada = 1;
                                                            }
                                                        }
                                                    }
                                                }, 10000);
                                            }

                                            ///////////////////////// PARADAS ///////////////////////

                                            //start the handler to show the stops
                                            if (paradasMostradas == 0 && paradasHabilitadas.equals("1")) {

                                                // After 15 s the stops from StopParser are drawn
                                                // once, with title and comment from parallel lists.
                                                // The inner flag check works like the official
                                                // route's.
                                                paradasHandler.postDelayed(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        Log.i("MiTag", "2019 Paradas: Ingresa al Task");
                                                        // Only the first run that finds network loads the
                                                        // stops. Later posted runnables skip.
                                                        if (paradasMostradas == 0) {
                                                            if (MainActivity.isNetworkAvailable()) {

                                                                // Empty defaults, replaced by the loader's lists
                                                                // below.
                                                                List<String> titles = new ArrayList<>();
                                                                List<String> lats = new ArrayList<>();
                                                                List<String> lngs = new ArrayList<>();
                                                                List<String> comments = new ArrayList<>();
                                                                // Reads the lists once the loader's done flag is
                                                                // false.
                                                                paradasLoader = new StopParser();
                                                                paradasLoader.fetch();
                                                                while (paradasLoader.done) ;
                                                                titles = paradasLoader.getTitles();
                                                                lats = paradasLoader.getLats();
                                                                lngs = paradasLoader.getLngs();
                                                                comments = paradasLoader.getComments();
                                                                // titles, lats, lngs and comments are indexed
                                                                // together, and the count comes from lats.
                                                                int cantidadParadas = lats.size();
                                                                Log.i("MiTag", "2019 Paradas: XML CANTIDAD PARADAS: " + cantidadParadas);

                                                                if (cantidadParadas > 0) {

                                                                    // One bad stop ends the loop through the catch, and
                                                                    // the stops before it stay on the map.
                                                                    try {
                                                                        Log.i("MiTag", "2019 Paradas: PARADAS CARGADAS DESDE SERVIDOR");
                                                                        for (int a = 0; a < cantidadParadas; a++) {
                                                                            if (!TextUtils.isEmpty(lats.get(a)) && !TextUtils.isEmpty(lngs.get(a))) {
                                                                                // The stop's comment becomes its snippet in the
                                                                                // custom info window.
                                                                                mapa.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(lats.get(a)), Double.parseDouble(lngs.get(a)))).title(titles.get(a)).snippet(comments.get(a)).icon(BitmapDescriptorFactory.fromResource(iconoParada)));

                                                                            }
                                                                        }
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                                // The stops count as shown once a network-backed run
                                                                // has finished, whatever it drew.
                                                                paradasMostradas = 1;
                                                            }
                                                        }
                                                    }
                                                }, 15000);
                                            }
                                            // ^^^^^^^^^^^^^^  PARADAS ^^^^^^^^^^^^^^^^^
                                        }

                                        //dibujar distancia con respecto al chofer
                                        Log.i("MiTag", "ALARMA - La Alarma por cercania esta en estado: " + alarmaCercania);

                                        // The proximity alarm needs alarm preference "1",
                                        // pendingCount equal to 1 and a device position other than
                                        // 0 in both latitude and longitude.
                                        if (alarmaCercania.equals("1")) {
                                            /**ruta de alarma solo con GPS activo**/

                                            if (MainActivity.pendingCount == 1) {
                                                // Otherwise a mode 0 notice asks for GPS on every
                                                // tick.
                                                Log.i("MiTag", "ALARMA - Ingreso a condicion de Alarma: " + alarmaCercania);
                                                Log.i("MiTag", "ALARMA - Alarma, Latitud y Longitud actual: " + MainActivity.latitude + ", " + MainActivity.longitude);
                                                //solo si tenemos latitud y longitud de nuestro dispositivo.
                                                if (MainActivity.latitude != 0 && MainActivity.longitude != 0) {

                                                    // Distance in kilometres from the device position
                                                    // kept in MainActivity to the bus position parsed
                                                    // this tick.
                                                    double distancia = distanciaEntre(MainActivity.latitude, MainActivity.longitude, latitudDispositivo, longitudDispositivo, "K");
                                                    Log.i("MiTag", "ALARMA - La distancia entre mi ubicacion y la del dispositivo es: " + distancia);

                                                    // A distance of exactly 0 shows no message at all.
                                                    if (distancia > 0) {
                                                        //formula para transformar el resultado de kilometros a metros
                                                        distancia = distancia * 1000;
                                                        // Kilometres times 1000 give metres, formatted with
                                                        // two decimals in the default locale. Example:
                                                        // 0.523456 km gives "523.46".
                                                        String aux = String.format("%.2f", distancia);

                                                        //reproducimos el sonido de la alerta (si el usuario lo desea).
                                                        //el sonido solo se reproduce si la unidad esta a metros parametrizados como cercanos.
                                                        Log.i("MiTag", "ALARMA: Estado FLAG SILENCIAR " + silenciado);
                                                        Log.i("MiTag", "ALARMA: valAlarmaSonido " + sonidoAlarma);
                                                        // Alarm when the threshold is strictly greater than
                                                        // the distance. Example with the default 800: 750 m
                                                        // alarms and 1200 m shows only the yellow distance
                                                        // notice.
                                                        if (Double.parseDouble(distanciaAlarma) > distancia) {
                                                            // Sound also needs sonido preference "1" and no
                                                            // mute. The red message is shown even when muted.
                                                            if ((sonidoAlarma.equals("1")) && (silenciado == 0)) {
                                                                Log.i("MiTag", "ALARMA: LLAMANDO A FUNCION SONIDO");
                                                                reproducirAlarma();
                                                            }

                                                            // Message is the arrival prefix from MainActivity
                                                            // followed by the metres. Mode 1 shows it in red
                                                            // with the mute toggle.
                                                            final String numeroAlarma = "Alarma!. " + MainActivity.arrivalMessagePrefix + aux + " mts.";

                                                            mostrarMensaje(numeroAlarma, "rojo", 1);
                                                        }
                                                        //mostrar siempre la distancia del bus, para que el usuario no pierda la referencia.
                                                        else {
                                                            // Beyond the threshold the distance is still shown
                                                            // every tick as a mode 0 notice.
                                                            String numeroAlarma = MainActivity.arrivalMessagePrefix + aux + " mts.";
                                                            mostrarMensaje(numeroAlarma, "amarillo", 0);
                                                        }
                                                    }
                                                }
                                            } else {
                                                // The alarm is on but pendingCount is not 1, so a
                                                // mode 0 notice asks for GPS on every tick.
                                                mostrarMensaje("Active su GPS para recibir la Alarma de cercania y ver la Ruta Posible", "amarillo", 0);
                                            }
                                        }
                                    ///////// FIN DISTANCIA CHOFER /////////////

                                } else {

                                    /* sin acceso de cliente */

                                    latitudDispositivo = -16.6333812;
                                    // Fixed point used for the access-denied and no-network
                                    // placeholders.
                                    longitudDispositivo = -67.7912399;
                                    // Access denied: a placeholder marker at fixed coordinates
                                    // carries the alert title and description, and the camera
                                    // moves to it. The previous marker is removed first.
                                    MarkerOptions dispositivoMark = new MarkerOptions()
                                            .position(new LatLng(latitudDispositivo, longitudDispositivo))
                                            .title(tituloAlerta)
                                            .snippet(descripcionAlerta);
                                    // The generic marker drawable is used instead of a bus icon.
                                    dispositivoMark.icon(BitmapDescriptorFactory.fromResource(R.drawable.marcador));
                                    if (marcadorActual != null) {
                                        marcadorActual.remove();
                                    }
                                    // The info window opens right away, so the alert title and
                                    // text are visible without a tap.
                                    marcadorActual = mapa.addMarker(dispositivoMark);
                                    marcadorActual.showInfoWindow();

                                    // The camera moves to the placeholder at the same zoom 17 used
                                    // for the bus.
                                    CameraPosition cameraPos = new CameraPosition.Builder()
                                            .target(new LatLng(latitudDispositivo, longitudDispositivo)).zoom(17.0F).build();
                                    mapa.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPos));
                                }

                            } catch (Exception e) {
                                // Any exception in the request, parsing, preference rewrite or
                                // drawing ends up here.
                                Log.e("MiTag", "2019 Conexion a Internet inestable", e);
                                // Mode 2 keeps the bar shown until "Reingresar" is used. A new bar
                                // is made on every failing tick.
                                mostrarMensaje("Conexión a Internet inestable, por favor ingrese nuevamente.", "rojo", 2);
                            }
                        } else {

                            /* sin acceso a internet */

                            latitudDispositivo = -16.6333812;
                            // No network: a fixed placeholder replaces the bus marker, and no
                            // request is made.
                            longitudDispositivo = -67.7912399;
                            // Title and snippet ask the user to check the connection and enter
                            // again.
                            MarkerOptions dispositivoMark = new MarkerOptions()
                                    .position(new LatLng(latitudDispositivo, longitudDispositivo))
                                    .title("SIN CONEXION A INTERNET")
                                    .snippet("Por favor revise su conexión\n e ingrese nuevamente.");
                            dispositivoMark.icon(BitmapDescriptorFactory.fromResource(R.drawable.marcador));
                            if (marcadorActual != null) {
                                marcadorActual.remove();
                            }
                            // Replaces the previous marker, just as the bus path does.
                            marcadorActual = mapa.addMarker(dispositivoMark);
                            marcadorActual.showInfoWindow();

                            CameraPosition cameraPos = new CameraPosition.Builder()
                                    .target(new LatLng(latitudDispositivo, longitudDispositivo)).zoom(17.0F).build();
                            // The camera is recentred on the placeholder on every tick without
                            // network.
                            mapa.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPos));
                        }
                    }
                }
            });
        }
    }

}
