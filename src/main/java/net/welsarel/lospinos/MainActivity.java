/*
 * Runs the token login screen and starts background location tracking. onCreate prepares default
 * preferences, the navigation drawer and the widgets, and schedules a repeating Timer whose
 * RefreshTask calls GpsTracker.startUpdates on the UI thread once fine location is granted. The
 * login button runs hasInput, isNetworkAvailable and submitPassword in that order, and a success
 * stores the token through savePassword and opens MapaActivity. Static fields (activity,
 * appContext, client, tracker, timer, timerFired and the screen-open flags) hold state shared with
 * other screens and with later instances of this activity, so onCreate must assign them before the
 * static helpers that read them are called.
 */
package net.welsarel.lospinos;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.security.NoSuchAlgorithmException;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

/**
 * The timer and its task are started in onCreate or, after a permission grant, in
 * onRequestPermissionsResult. Only the drawer's exit item cancels them.
 */
public class MainActivity extends AppCompatActivity {

    public static String protocolPrefix = "https://";
    public static String emptyText = "";
    public static String appVersion = "4.0.8";
    public static String appId = "YOUR_APP_ID";
    public static String errorCode = "401";
    public static String primaryColor = "#275235";
    public static String textColor = "#ffffff";
    public static String imageBaseUrl = "https://tracking.example/imagenes/unidades/conductores/4/";
    public static String whatsappUrl = "https://wa.me/10000000000?text=Lo%20contacto%20desde%20la%20app%20de%20Góndolas%20de%20la%20Escuela%20Modelo";
    public static String secretToken = "YOUR_SECRET_TOKEN";
    public static String letterD = "D";
    public static String letterE = "E";
    public static String letterV = "V";
    public static String letterF = "F";
    public static String letterM = "M";
    public static String letterR = "R";
    public static String letterR2 = "R";
    public static String letterF2 = "F";
    public static String letterG = "G";
    public static String notificationTitle = "Monitoreo de Góndola en Segundo Plano";
    public static String arrivalMessagePrefix = "La Góndola está a: ";
    /**
     * onCreate assigns the current instance here, and closeActivity and shareApp reach the screen
     * through it, so calling either before any onCreate hits a null reference.
     */
    private static Activity activity;
    /**
     * onCreate replaces this with a new GpsTracker each time, and RefreshTask reads the field when
     * it runs, so it always drives the tracker from the latest creation.
     */
    public static net.welsarel.lospinos.GpsTracker tracker = null;
    /**
     * Is 0 until the first RefreshTask run sets it to 1 on the UI thread. onCreate and the
     * permission callback schedule a timer only while it is 0, and the exit item cancels only when
     * it is 1.
     */
    public static int timerFired = 0;
    public static double latitude = 0;
    public static double longitude = 0;
    public static int pendingCount = 0;
    public static boolean ready = true;
    /**
     * This class only reads these open flags: the exit item calls the matching screen's finish
     * method for each one that is true.
     */
    public static boolean acercadeOpen = false;
    public static boolean compartirOpen = false;
    public static boolean configuracionOpen = false;
    public static boolean tokensOpen = false;
    public static boolean mapaOpen = false;
    public static boolean sitioWebOpen = false;
    public static int retryCount = 0;
    public static int serviceStarted = 0;
    /**
     * Created in onCreate, and submitPassword sends the typed token through its requestLogin.
     */
    public static net.welsarel.lospinos.LoginActivity client = null;
    /**
     * onCreate sets this to the base context before the first isNetworkAvailable call, which needs
     * it for the connectivity service.
     */
    public static Context appContext = null;
    /**
     * Holds the Wi-Fi MAC, or "SinMacAddress" when the reported value is empty or the literal text
     * "null".
     */
    public static String deviceMac;
    // Static like timerFired, so a recreated instance can still cancel the timer that an earlier
    // one scheduled.
    static Timer timer;
    /**
     * Kept static alongside timer, so the exit item can cancel the task that an earlier instance
     * scheduled.
     */
    static MainActivity.RefreshTask refreshTask;
    Button loginButton;
    Button exitButton;
    Button recordsButton;
    TextView tokenHintView;
    EditText passwordInput;
    TextView attemptsView;
    /**
     * The default shared preferences, which onCreate must assign before initDefaultPreferences
     * reads them. Tokens are stored in the separate MONFORM1 and MONFORM2 files.
     */
    private SharedPreferences prefs;
    private AccountHeader headerDrawer = null;
    private Drawer drawer = null;
    /**
     * Each instance starts at 3, and every login that submitPassword rejects takes one away. At 0
     * the login button and the input are disabled.
     */
    int remainingAttempts = 3;
    /**
     * submitPassword writes these two fields and showStatusToast reads them. A duration of "corto"
     * gives a short toast and any other value gives a long one.
     */
    public String statusMessage = "";
    public String statusDuration = "";
    public static String deviceModel = "";
    public static String timeZoneId;

    /**
     * Returns "" for null or empty input and uppercases only the first character. For example,
     * "samsung" becomes "Samsung" and "Pixel" comes back unchanged.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Builds a dialog with a single OK button that runs listener. It has no cancel button, but the
     * dialog is still dismissable by default.
     */
    private void showDialog(String text, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(text)
                .setPositiveButton("OK", listener)
                .create()
                .show();
    }

    /**
     * Must run before the drawer is built, because the DrawerBuilder in onCreate takes
     * headerDrawer. savedInstanceState lets the header restore the state that onSaveInstanceState
     * stored.
     */
    private void buildAccountHeader(boolean compact, Bundle savedInstanceState) {
        headerDrawer = new AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(R.drawable.header)
                .withCompactStyle(compact)
                .withSavedInstance(savedInstanceState)
                .build();
    }

    /**
     * Finishes whichever instance onCreate stored last.
     */
    public static void closeActivity() {
        activity.finish();
    }

    /**
     * Any exception, such as appContext still being null, leaves networkInfo null, so the method
     * reports false (offline) rather than throwing.
     */
    public static boolean isNetworkAvailable() {
        NetworkInfo networkInfo = null;
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) appContext.getSystemService(Activity.CONNECTIVITY_SERVICE);
            networkInfo = connectivityManager.getActiveNetworkInfo();
        } catch (Exception e) {
        }
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Opens the system chooser with a plain-text subject and body. It starts from the stored
     * static activity, so it needs onCreate to have run.
     */
    public static void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Góndolas Escuela Modelo");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Para realizar el seguimiento GPS de su Góndola; descargue la App de Seguimiento ingresando al siguiente enlace: \nhttps://play.google.com/store/apps/details?id=net.welsarel.lospinos");
        activity.startActivity(Intent.createChooser(sendIntent, "Compartir mediante:"));
    }

    /**
     * Sends the typed token through client and reads the reply as "code;reason". An empty reply is
     * handled as "ex404", so a dropped connection, like the client's "lagInternet", gets the fixed
     * unstable-connection message. Codes ex401 and ex402 show the server's reason, in a short and
     * a long toast. Returns true only when the code is none of the handled ones.
     */
    private boolean submitPassword() {
        String account = passwordInput.getText().toString();
        Log.i("MiFormTag", "Servidor: Enviando token");
        String response = client.requestLogin(account);
        String code;
        String reason;
        String type;
        if (response.isEmpty()) {
            code = "ex404";
            reason = "";
        } else {
            // A reply such as "ex401;Token vencido" gives code "ex401" and reason "Token vencido".
            // A reply with no semicolon leaves reason empty.
            String[] arrayDeErrores = response.split(";");
            code = arrayDeErrores[0];
            reason = arrayDeErrores.length > 1 ? arrayDeErrores[1] : "";
        }
        Log.i("MiFormTag", "Servidor: Respuesta " + response);
        boolean mensaje = true;
        // Trimming lets " ex402 " still match. The reason text is used as received.
        switch (code.trim()) {
            case "ex401":
                mensaje = false;
                type = "corto";
                statusMessage = reason;
                statusDuration = type;
                break;
            case "ex402":
                mensaje = false;
                type = "largo";
                statusMessage = reason;
                statusDuration = type;
                break;
            case "lagInternet":
            case "ex404":
                mensaje = false;
                type = "largo";
                statusMessage = "Conexion a Internet inestable";
                statusDuration = type;
                break;
            // Any other code, including the server's success reply, leaves mensaje true, so no
            // toast is shown and the caller treats the login as accepted.
            default:
                break;
        }
        if (mensaje) {
            return true;
        } else {
            showStatusToast();
            return false;
        }
    }

    /**
     * Whitespace-only input counts as empty. For example, "   " trims to length 0 and returns
     * false, so the login button only shows the "enter token" toast.
     */
    private boolean hasInput() {
        boolean response = false;
        try {
            String password = passwordInput.getText().toString();
            if (password != null && password.trim().length() != 0) {
                response = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * The startsWith check is case-sensitive and avoids repeating the maker. For example,
     * manufacturer "samsung" with model "SM-G960F" gives "Samsung SM-G960F", and a model "samsung
     * X" gives "Samsung X".
     */
    private static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Because setDefaultValues is called with readAgain false, the XML defaults are applied only
     * the first time. Each later block writes its value only when the key is missing, so values
     * the user has chosen are never overwritten. All of them are stored as strings, for example an
     * interval of "15000" and an alarm distance of "800".
     */
    private void initDefaultPreferences() {
        PreferenceManager.setDefaultValues(this, R.xml.preferencias, false);
        if (!prefs.contains("listIntervalo")) {
            prefs.edit().putString("listIntervalo", "15000").commit();
            Log.i("MiFormTag", "Preferencia Principal: Intervalo - " + "15000");
        }
        if (!prefs.contains("listRuta")) {
            prefs.edit().putString("listRuta", "1").commit();
            Log.i("MiFormTag", "Preferencia Principal: Ruta Tentativa - " + "1");
        }
        if (!prefs.contains("listMiUbicacion")) {
            prefs.edit().putString("listMiUbicacion", "1").commit();
            Log.i("MiFormTag", "Preferencia Principal: Mi Ubicacion - " + "1");
        }
        if (!prefs.contains("listAlarma")) {
            prefs.edit().putString("listAlarma", "1").commit();
            Log.i("MiFormTag", "Preferencia Principal: Alarma - " + "1");
        }
        if (!prefs.contains("listAlarmaSonido")) {
            prefs.edit().putString("listAlarmaSonido", "1").commit();
            Log.i("MiFormTag", "Preferencia Principal: Alarma Sonido - " + "1");
        }
        if (!prefs.contains("listAlarmaDistancia")) {
            prefs.edit().putString("listAlarmaDistancia", "800").commit();
            Log.i("MiFormTag", "Preferencia Principal: Alarma Distancia - " + "800");
        }
        if (!prefs.contains("listTipoMapa")) {
            prefs.edit().putString("listTipoMapa", "1").commit();
            Log.i("MiFormTag", "Preferencia Principal: Tipo Mapa - " + "1");
        }
        if (!prefs.contains("listTipoAlarma")) {
            prefs.edit().putString("listTipoAlarma", "alarm4").commit();
            Log.i("MiFormTag", "Preferencia Principal: Tipo Alarma - " + "alarm4");
        }
    }

    /**
     * Always overwrites fPass in MONFORM1 with the typed token. It then adds the token to the
     * comma list under "tokens" in MONFORM2, using "label:token" entries, and a default of "null"
     * marks the key as missing. For example, "nulo:abc" plus a new token "xyz" is rebuilt as
     * "nulo:abc," and then becomes "nulo:abc,nulo:xyz". A token already present in the list leaves
     * MONFORM2 unchanged.
     */
    public void savePassword() {
        String account = passwordInput.getText().toString();
        SharedPreferences prefs1 = this.getSharedPreferences("MONFORM1",0);
        SharedPreferences.Editor edit1 = prefs1.edit();
        edit1.putString("fPass", account);
        edit1.commit();

        SharedPreferences prefs2 = this.getSharedPreferences("MONFORM2",0);
        boolean saveFlag = false; // no grabara clave si ya existe
        String savedTokens = prefs2.getString("tokens", "null");
        if (!savedTokens.equals("null")) {
            String tokenList = "";
            String array[] = savedTokens.split(",");
            int cantidad = array.length;
            for (int i = 0; i < cantidad; i++) {
                tokenList += array[i] + ",";
                Log.i("MiFormTag", "Contrasena Nro " + i);
                String array2[] = array[i].split(":");
                // Compares only the part after the first colon, which this method always writes
                // with the "nulo:" label.
                String passwordSaved = array2[1];
                if (passwordSaved.equals(account)) {
                    saveFlag = true;
                }
            }
            Log.i("MiFormTag", "Contrasenas Cadena");
            if (!saveFlag) {
                tokenList += "nulo:" + account;
                edit1 = prefs2.edit();
                edit1.putString("tokens", tokenList);
                edit1.commit();
                Log.i("MiFormTag", "Contrasenas Cadena Final");
            }
        } else {
            String tokenList = "nulo:" + account;
            edit1 = prefs2.edit();
            edit1.putString("tokens", tokenList);
            edit1.commit();
        }
    }

    /**
     * Returns false when the key is missing (read as "null") or holds an empty string. onCreate
     * uses it to decide whether the records button is shown.
     */
    public boolean hasSavedTokens() {
        SharedPreferences prefs = this.getSharedPreferences("MONFORM2",0);
        String savedTokens = prefs.getString("tokens", "null");
        if (!savedTokens.equals("null") && savedTokens.length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // While the drawer is open, back only closes it. Otherwise the activity gets the normal
        // back behaviour.
        if (drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Resets the static flag on every creation, because an earlier instance in the same
        // process may have changed it.
        ready = true;
        timeZoneId = TimeZone.getDefault().getID();
        MapaActivity.retornoMain = 0;
        tracker = new net.welsarel.lospinos.GpsTracker();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Must follow the prefs assignment above, or prefs.contains would hit a null field.
        initDefaultPreferences();
        checkTlsProtocols();
        activity = this;

        // configuramos la Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);

        // generamos headerDrawer
        buildAccountHeader(false, savedInstanceState);

        // manejamos la creación del drawer
        this.drawer = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .withActionBarDrawerToggle(true)
                .withAccountHeader(headerDrawer)
                .addDrawerItems(
                        new PrimaryDrawerItem()
                                .withName(R.string.drawer_item_home)
                                .withTextColor(Color.parseColor(primaryColor))
                                .withIcon(FontAwesome.Icon.faw_home)
                                .withIdentifier(1L),
                        new PrimaryDrawerItem()
                                .withName(R.string.drawer_item_tokens)
                                .withTextColor(Color.parseColor(primaryColor))
                                .withIcon(FontAwesome.Icon.faw_database)
                                .withIdentifier(2L),
                        new PrimaryDrawerItem()
                                .withName(R.string.drawer_item_settings)
                                .withTextColor(Color.parseColor(primaryColor))
                                .withIcon(FontAwesome.Icon.faw_cog)
                                .withIdentifier(3L),
                        new DividerDrawerItem(),
                        new PrimaryDrawerItem()
                                .withName(R.string.drawer_item_sitioweb)
                                .withTextColor(Color.parseColor(primaryColor))
                                .withIcon(FontAwesome.Icon.faw_sign_in)
                                .withIdentifier(10L),
                        new DividerDrawerItem(),
                        new PrimaryDrawerItem()
                                .withName(R.string.drawer_item_contact)
                                .withTextColor(Color.parseColor(primaryColor))
                                .withIcon(FontAwesome.Icon.faw_whatsapp)
                                .withIdentifier(4L),
                        new PrimaryDrawerItem()
                                .withName(R.string.drawer_item_share)
                                .withTextColor(Color.parseColor(primaryColor))
                                .withIcon(FontAwesome.Icon.faw_share_alt)
                                .withIdentifier(5L),
                        new PrimaryDrawerItem()
                                .withName(R.string.drawer_item_help)
                                .withTextColor(Color.parseColor(primaryColor))
                                .withIcon(FontAwesome.Icon.faw_question)
                                .withIdentifier(6L),
                        new DividerDrawerItem(),
                        new PrimaryDrawerItem()
                                .withName(R.string.drawer_item_exit)
                                .withIcon(FontAwesome.Icon.faw_times)
                                .withIdentifier(7L)
                )
                .withOnDrawerNavigationListener(new Drawer.OnDrawerNavigationListener() {
                    // The toolbar navigation click finishes this activity, and returning true
                    // marks the click as handled.
                    @Override
                    public boolean onNavigationClickListener(View view) {
                        finish();
                        return true;
                    }
                })
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int i, IDrawerItem iDrawerItem) {
                        if (iDrawerItem != null) {
                            Intent intent = null;
                            if (iDrawerItem.getIdentifier() == 2) {
                                intent = new Intent(MainActivity.this, TokensRegistrados.class);
                                MainActivity.this.finish();
                            } else if (iDrawerItem.getIdentifier() == 3) {
                                intent = new Intent(MainActivity.this, Configuracion.class);
                                MainActivity.this.finish();
                            } else if (iDrawerItem.getIdentifier() == 4) {
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(whatsappUrl));
                            } else if (iDrawerItem.getIdentifier() == 5) {
                                MainActivity.shareApp();
                            } else if (iDrawerItem.getIdentifier() == 6) {
                                intent = new Intent(MainActivity.this, Acercade.class);
                                MainActivity.this.finish();
                            } else if (iDrawerItem.getIdentifier() == 7) {
                                // Exit finishes each other screen whose open flag is set, cancels
                                // the static timer if it has fired, finishes this activity and
                                // then ends the whole process.
                                if (acercadeOpen) {
                                    net.welsarel.lospinos.Acercade.finishActivity();
                                }
                                if (compartirOpen) {
                                    net.welsarel.lospinos.Compartir.finishActivity();
                                }
                                if (configuracionOpen) {
                                    net.welsarel.lospinos.Configuracion.finishActivity();
                                }
                                if (tokensOpen) {
                                    net.welsarel.lospinos.TokensRegistrados.finishActivity();
                                }
                                if (mapaOpen) {
                                    net.welsarel.lospinos.MapaActivity.cerrarActividad();
                                }
                                if (timerFired == 1) {
                                    timer.cancel();
                                    timer.purge();
                                    refreshTask.cancel();
                                }
                                finish();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            } else if (iDrawerItem.getIdentifier() == 10) {
                                intent = new Intent(MainActivity.this, openWebSite.class);
                                MainActivity.this.finish();
                            }
                            if (intent != null) {
                                MainActivity.this.startActivity(intent);
                            }
                        }
                        // Returning false leaves the drawer's own handling of the click in place,
                        // while the chosen intent (if any) has already been started.
                        return false;
                    }
                })
                .withSavedInstance(savedInstanceState)
                .withShowDrawerOnFirstLaunch(true)
                .build();

        // Here the timer is scheduled when location is already allowed and timerFired is still 0;
        // otherwise the permission is requested and a grant schedules it. timerFired is static
        // and the first run sets it to 1, so an activity recreated in the same process does not
        // start a second timer.
        if (hasLocationPermission()) {
            Log.i("MiFormTag", "Permiso de Ubicacion: Ya se autorizo el permiso");
            if (timerFired == 0) {
                timer = new Timer();
                refreshTask = new MainActivity.RefreshTask();
                timer.schedule(refreshTask, 3000, 15000);
            }
        } else {
            Log.i("MiFormTag", "Permiso de Ubicacion: Aun no se autorizo el permiso de ubicacion");
            requestLocationPermission();
        }

        // Obtenemos contexto de la aplicación
        appContext = getBaseContext();
        deviceModel = getDeviceName();
        client = new net.welsarel.lospinos.LoginActivity();    // inicializamos servicio
        // Reads the MAC of the current Wi-Fi connection and falls back to a fixed text when the
        // platform gives none.
        WifiManager wifiMan = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        String macAddress = wifiInf.getMacAddress();
        if (!TextUtils.isEmpty(macAddress) && !macAddress.equals("null")) {
            deviceMac = macAddress;
        } else {
            deviceMac = "SinMacAddress";
        }

        // Obtenemos el clave que ingresará de parte del usuario, sus intentos y el botón
        passwordInput = (EditText) findViewById(R.id.formContrasena);
        tokenHintView = (TextView) findViewById(R.id.txvIngresetoken);
        loginButton = (Button) findViewById(R.id.botonIngresar);
        recordsButton = (Button) findViewById(R.id.botonRegistros);
        exitButton = (Button) findViewById(R.id.botonSalir);
        passwordInput.setSingleLine(true);
        //ocultamos el token como contraseña
        passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD |
                InputType.TYPE_CLASS_TEXT);
        //mostramos los intentos restantes

        attemptsView = (TextView) findViewById(R.id.textViewIntentos);
        // Stays hidden until there is no connection or a login attempt fails.
        attemptsView.setVisibility(View.GONE);

        // With no connection at creation time, the input, hint and records button are hidden and
        // login is disabled. Nothing in this screen enables them again, so a new instance is
        // needed.
        if (!isNetworkAvailable()) {
            attemptsView.setBackgroundColor(Color.RED);
            attemptsView.setText("Para usar la App necesita estar conectado a Internet");
            attemptsView.setVisibility(View.VISIBLE);
            loginButton.setEnabled(false);
            passwordInput.setVisibility(View.GONE);
            tokenHintView.setVisibility(View.GONE);
            recordsButton.setVisibility(View.GONE);
        } else {
            // The records button is offered only when hasSavedTokens finds a stored list.
            if (hasSavedTokens()) {
                recordsButton.setVisibility(View.VISIBLE);
            } else {
                recordsButton.setVisibility(View.GONE);
            }
        }
        //Funcionalidad de Botón Registros
        recordsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, TokensRegistrados.class);
                MainActivity.this.startActivity(intent);
            }
        });
        //Funcionalidad de Botón Ingresar
        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Boolean communicationResult = false;
                if (hasInput()) {
                    if (isNetworkAvailable()) {
                        communicationResult = submitPassword();
                        if (communicationResult) {
                            Log.i("MiFormTag", "Se recibio respuesta correcta de FormSubmit");
                            Toast.makeText(getApplicationContext(), "Datos Correctos; redireccionando...",
                                    Toast.LENGTH_SHORT).show();
                            // savePassword runs before MapaActivity starts, so the accepted token
                            // is stored as fPass and added to the saved list.
                            savePassword();
                            Intent intent = new Intent(activity, net.welsarel.lospinos.MapaActivity.class);
                            MainActivity.this.startActivity(intent);
                        } else {
                            attemptsView.setVisibility(View.VISIBLE);
                            attemptsView.setBackgroundColor(Color.RED);
                            remainingAttempts--;
                            attemptsView.setText("Intentos Restantes: " + Integer.toString(remainingAttempts));
                            if (remainingAttempts == 0) {
                                loginButton.setEnabled(false);
                                loginButton.setVisibility(View.GONE);
                                passwordInput.setEnabled(false);
                            }
                        }
                    } else {
                        attemptsView.setBackgroundColor(Color.RED);
                        attemptsView.setText("Para usar la App necesita estar conectado a Internet");
                        attemptsView.setVisibility(View.VISIBLE);
                        loginButton.setEnabled(false);
                        passwordInput.setVisibility(View.GONE);
                        tokenHintView.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Por favor ingrese su Token de Acceso.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        //Funcionalidad de Botón Salir
        exitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Request code 200 matches requestLocationPermission. An empty result (the request was
     * interrupted) is ignored. A grant schedules the refresh timer. After a denial, the
     * explanation and a new request appear only while the system still allows a rationale; once
     * the user has chosen not to be asked again, nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 200:
                // Only the first result is checked, because the request asks for a single
                // permission.
                boolean allowed = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                // A grant starts the refresh that onCreate could not schedule without it.
                if (allowed && timerFired == 0) {
                    timer = new Timer();
                    refreshTask = new MainActivity.RefreshTask();
                    timer.schedule(refreshTask, 3000, 15000);
                }
                if (grantResults.length > 0 && !allowed) {
                    if (Build.VERSION.SDK_INT >= 23 && shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                        showDialog("Para el funcionamiento de la App, es necesario autorizar el acceso a la ubicación.",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (Build.VERSION.SDK_INT >= 23) {
                                            requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                                                    200);
                                        }
                                    }
                                });
                    }
                }
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The drawer and header state are added to the bundle before super saves it, and onCreate
        // passes that bundle back to both builders.
        outState = drawer.saveInstanceState(outState);
        outState = headerDrawer.saveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishes the activity as soon as it is no longer visible, so leaving this screen, for
        // example for MapaActivity, ends it.
        finish();
    }

    /**
     * Runs on the Timer thread about 3000 ms after scheduling and then every 15000 ms, and posts
     * its work to the UI thread. Each run calls startUpdates on the current tracker and sets
     * timerFired to 1.
     */
    class RefreshTask extends java.util.TimerTask {
        public void run() {
            MainActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    tracker.startUpdates();
                    timerFired = 1;
                }
            });
        };
    }

    /**
     * Checks fine location only, which is also the only permission this screen requests.
     */
    public boolean hasLocationPermission()
    {
        return ContextCompat.checkSelfPermission(getApplicationContext(),
                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Request code 200 is the value that onRequestPermissionsResult handles.
     */
    public void requestLocationPermission()
    {
        ActivityCompat.requestPermissions(this,new String[]{
                        android.Manifest.permission.ACCESS_FINE_LOCATION }, 200);
    }

    public void showStatusToast() {
        if (statusDuration.equals("corto")) {
            Toast.makeText(getApplicationContext(), statusMessage, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), statusMessage, Toast.LENGTH_LONG).show();
        }
    }

    public void checkTlsProtocols() {
        SSLContext context;
        try {
            context= SSLContext.getDefault();
            SSLParameters sslParams= context.getDefaultSSLParameters();
            String[] protocols= sslParams.getProtocols();
            protocolPrefix = "https://";
            for (int i= 0; i<protocols.length; i++) {
                Log.i("MiFormTag", "2019 PROTOCOLOS: "+protocols[i]+ " - " +protocolPrefix);
            }
        } catch (NoSuchAlgorithmException e) { }
    }
}
