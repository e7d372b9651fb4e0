/*
 * Runs a sticky background service that polls on a timer. Each tick moves to the main thread, logs
 * in with the saved token and reads the tracked device's name and coordinates from the reply. When
 * the phone's last known position lies within the configured distance, it shows a toast and plays
 * an alarm sound. Preferences and the token are reloaded on every start command. The shared
 * MainActivity.serviceStarted flag keeps a single timer alive until onDestroy cancels it. Each
 * alarm builds a fresh SoundPool that plays once loading finishes.
 */
package net.welsarel.lospinos;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ServiceMonitorea extends Service {

    /**
     * Created together with scheduleTask, and only when onStartCommand finds serviceStarted at 0;
     * onDestroy cancels both.
     */
    Timer timer;
    DistanceCheckTask scheduleTask;
    /**
     * Replaced with a new instance on every poll, just before requestLogin is called on it.
     */
    public static LoginActivity serverClient  = null;
    /**
     * Overwritten from the login reply on each poll whose status is not one of the rejection
     * codes.
     */
    public static String deviceName, targetLatText, targetLonText,
            defaultLocationFlag, defaultLocationCheck;
    private SharedPreferences prefs;
    /**
     * Reloaded from MONFORM1 on each start command; the literal string "null" means no token is
     * saved and makes every tick return early.
     */
    private String passToken = "";
    /**
     * A value of 1 skips parsing the reply's coordinates and the whole distance check; it is reset
     * to 0 on each successful poll.
     */
    private int useFixedLocation = 0;
    /**
     * Tracked device position in degrees, parsed from the reply on each successful poll.
     */
    double targetLat = 0.0;
    double targetLon = 0.0;
    /**
     * Raw preference strings, parsed only where used: intervalMs by Integer.parseInt when
     * scheduling, distanceLimit by Double.parseDouble as meters, and the flags compared with "1".
     */
    private String intervalMs = "", alarmEnabled = "", distanceLimit = "",
            soundEnabled  = "", alarmType = "";

    //Audio
    SoundPool soundPool;
    /**
     * Maps the fixed key soundStreamId to the sample id that SoundPool.load returns, so the load
     * listener can find what to play.
     */
    HashMap<Integer, Integer> soundIds;
    int soundStreamId = 1;
    // Calcula la distancia
    private double toRadians(double degrees) {
        return degrees * Math.PI / 180.0;
    }

    private double toDegrees(double radians) {
        return radians * 180.0 / Math.PI;
    }

    /**
     * Spherical law of cosines. The acos of the cosine sum is the central angle; in degrees, times
     * 60 it gives nautical miles and times 1.1515 statute miles. "K" scales to kilometers and "M"
     * to nautical miles; any other type returns miles. Example: two points one degree of latitude
     * apart on one meridian give 1 degree, then 69.09 miles, then about 111.2 km.
     */
    private double distanceBetween(double srcLat, double srcLong, double destLat,
                                   double destLong, String type) {
        double theta = srcLong - destLong;
        double dist = (Math.sin(toRadians(srcLat)) * Math.sin(toRadians(destLat)))
                + (Math.cos(toRadians(srcLat)) * Math.cos(toRadians(destLat))
                * Math.cos(toRadians(theta)));
        // Identical points give a sum of 1 and an angle of 0, so the caller's distance > 0 check
        // skips them.
        dist = Math.acos(dist);
        dist = toDegrees(dist);
        dist = (dist) * 60.0 * 1.1515;

        if(type.equals("K")) dist *= 1.609344;
        else if(type.equals("M")) dist *= 0.8684;
        return dist;
    }

    /**
     * Builds a new SoundPool on every call, after releasing the previous one, and plays the alarm
     * chosen in preferences once it has finished loading.
     */
    private void playAlarmSound() {
        int alarmSound = R.raw.alarm5;
        int valAlarmaSonido = 0;
        // The previous pool is released before a new pool replaces it in the field, which frees
        // its loaded sample.
        if (soundPool != null) {
            soundPool.release();
        }

        // SoundPool.Builder and AudioAttributes exist only from API 21; older devices use the
        // deprecated constructor on the music stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttrib = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(audioAttrib)
                    .setMaxStreams(6)
                    .build();
        } else {
            soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC,0);
        }

        Log.i("Servicio Monitorea", "2019 Sonido: " + alarmType);

        // Maps the preference value to an index. alarm1 to alarm9 become 0 to 8 and alarm0 becomes
        // 9, a random pick. Anything else becomes -1, which keeps the alarm5 default set above.
        switch (alarmType) {
            case "alarm0":  valAlarmaSonido = 9; break;
            case "alarm1":  valAlarmaSonido = 0; break;
            case "alarm2":  valAlarmaSonido = 1; break;
            case "alarm3":  valAlarmaSonido = 2; break;
            case "alarm4":  valAlarmaSonido = 3; break;
            case "alarm5":  valAlarmaSonido = 4; break;
            case "alarm6":  valAlarmaSonido = 5; break;
            case "alarm7":  valAlarmaSonido = 6; break;
            case "alarm8":  valAlarmaSonido = 7; break;
            case "alarm9":  valAlarmaSonido = 8; break;
            default:        valAlarmaSonido =-1; break;
        }

        switch (valAlarmaSonido) {
            case 0: alarmSound = R.raw.alarm1;break;
            case 1: alarmSound = R.raw.alarm2;break;
            case 2: alarmSound = R.raw.alarm3;break;
            case 3: alarmSound = R.raw.alarm4;break;
            case 4: alarmSound = R.raw.alarm5;break;
            case 5: alarmSound = R.raw.alarm6;break;
            case 6: alarmSound = R.raw.alarm7;break;
            case 7: alarmSound = R.raw.alarm8;break;
            case 8: alarmSound = R.raw.alarm9;break;
            case 9:
                // nextInt(8) returns 0 to 7, so the random choice falls on alarm1 through alarm8.
                Random rand = new Random();
                int n = rand.nextInt(8);
                switch(n) {
                    case 0: alarmSound = R.raw.alarm1;break;
                    case 1: alarmSound = R.raw.alarm2;break;
                    case 2: alarmSound = R.raw.alarm3;break;
                    case 3: alarmSound = R.raw.alarm4;break;
                    case 4: alarmSound = R.raw.alarm5;break;
                    case 5: alarmSound = R.raw.alarm6;break;
                    case 6: alarmSound = R.raw.alarm7;break;
                    case 7: alarmSound = R.raw.alarm8;break;
                    case 8: alarmSound = R.raw.alarm9;break;

                    default:
                        break;
                }
                break;
            default: break;
        }

        soundIds = new HashMap<Integer, Integer>();
        // load works asynchronously, so playback waits for the completion listener below; the
        // sample cannot play before it has loaded.
        soundIds.put(soundStreamId, soundPool.load(this, alarmSound, 1));

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int soundId, int status) {
                AudioManager mgr = (AudioManager) ServiceMonitorea.this.getSystemService(Context.AUDIO_SERVICE);
                float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
                float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                // Volume follows the music stream's level. Example: current 7 of max 15 gives 0.47
                // on both channels. A loop count of 0 plays the sound once, at normal rate 1.
                float volume = streamVolumeCurrent / streamVolumeMax;
                soundPool.play(soundIds.get(soundStreamId), volume, volume, 1, 0, 1f);
            }
        });
    }

    class DistanceCheckTask extends TimerTask {

        public void run() {

            // Timer callbacks run on the timer's own thread, so each tick posts its work to the
            // main looper. The Toast and the shared static state are handled there.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    int flagAcceder = 0;
                    // Polling is marked as started from the moment the timer is scheduled.
                    MainActivity.serviceStarted = 1;
                    Log.i("Servicio Monitorea", "2019 Servicio: Llamando al Task MiTareaMonitoreaDistancia "+MainActivity.serviceStarted);
                    // No saved token (the "null" sentinel from getSavedPass): the tick ends
                    // without contacting the server.
                    if (passToken.equals("null")) return;
                    if (MainActivity.isNetworkAvailable()) {
                        String strLogin = "";
                        try {
                            serverClient = new LoginActivity();
                            String strLoginTemp = serverClient.requestLogin(passToken);
                            // The reply is status;payload. The payload is comma-separated: index 0
                            // feeds deviceName, 8 feeds defaultLocationFlag, and 18 and 19 the
                            // target latitude and longitude text. A short payload or an unparsable
                            // number throws and lands in the catch below, which ends only this
                            // tick.
                            String[] intermedio = strLoginTemp.split(";");
                            strLogin = intermedio[0];
                            // The three ex40x codes and lagInternet deny access; every other
                            // status, including an empty one, counts as success.
                            switch (strLogin.trim()) {
                                case "ex401":  flagAcceder = 0; break;
                                case "ex402":  flagAcceder = 0; break;
                                case "ex403":  flagAcceder = 0; break;
                                case "lagInternet": flagAcceder = 0; break;
                                default: flagAcceder = 1;
                                    break;
                            }

                            if (flagAcceder == 1) {
                                // Reset on each successful poll so that a previous tick's choice
                                // does not carry over.
                                useFixedLocation = 0;
                                String[] arr = intermedio[1].split(",");
                                deviceName = arr[0];
                                targetLatText = arr[18];
                                targetLonText = arr[19];
                                defaultLocationFlag = arr[8];
                                defaultLocationCheck ="1";

                                if (defaultLocationFlag.equals("1")) {
                                    if (!defaultLocationCheck.equals("1")) {
                                        targetLat = -16.6333812;
                                        targetLon = -67.7912399;
                                        useFixedLocation = 1;
                                    }
                                }

                                if (useFixedLocation != 1) {
                                    targetLat = Double.parseDouble(targetLatText);
                                    targetLon = Double.parseDouble(targetLonText);
                                    Log.i("Servicio Monitorea", "2019 ALARMA MINIMIZADO - La Alarma por cercania esta en estado: " + alarmEnabled);
                                    // The distance alarm is checked only when it is enabled in
                                    // preferences and MainActivity.pendingCount is exactly 1.
                                    if (alarmEnabled.equals("1") && MainActivity.pendingCount == 1) {
                                        Log.i("Servicio Monitorea", "2019 ALARMA MINIMIZADO - Ingreso a condicion de Alarma: " + alarmEnabled);
                                        Log.i("Servicio Monitorea", "2019 ALARMA MINIMIZADO - Alarma, Latitud y Longitud actual: " + MainActivity.latitude + ", " + MainActivity.longitude);
                                        // A latitude or longitude of exactly 0 is taken as no
                                        // position yet, so no distance is computed.
                                        if (MainActivity.latitude != 0 && MainActivity.longitude != 0) {
                                            double distance = distanceBetween(MainActivity.latitude, MainActivity.longitude, targetLat, targetLon, "K");
                                            Log.i("Servicio Monitorea", "2019 ALARMA MINIMIZADO - La distancia entre mi ubicacion y la del dispositivo es: " + distance);
                                            if (distance > 0) {
                                                // Kilometers to meters, to match distanceLimit.
                                                // Example: 0.35 km gives 350 m, formatted as "350".
                                                double radiusMeters = 1000 * distance;
                                                String radiusMetersAsString = String.format("%.0f", Double.valueOf(radiusMeters));

                                                // Next the range test: a device counts as inside
                                                // only when distanceLimit is strictly greater than
                                                // the radius. With the default of 800, 350 m is
                                                // inside, while exactly 800 m only logs as silent.
                                                Log.i("Servicio Monitorea", "2019 ALARMA MINIMIZADO: Estado FLAG SILENCIAR " + MapaActivity.silenciado);
                                                Log.i("Servicio Monitorea", "2019 ALARMA MINIMIZADO: valAlarmaSonido " + soundEnabled);

                                                //Dentro del rango
                                                if (Double.parseDouble(distanceLimit) > radiusMeters) {
                                                    // Inside the range, the toast and the sound also
                                                    // need the sound preference on and
                                                    // MapaActivity.silenciado at 0; otherwise nothing is
                                                    // shown or played.
                                                    if (soundEnabled.equals("1") && MapaActivity.silenciado == 0) {
                                                        String locationAlarm = "";
                                                        locationAlarm = deviceName +" acercándose a "+ radiusMetersAsString+" mts.";
                                                        Toast.makeText(MainActivity.appContext, locationAlarm, Toast.LENGTH_LONG).show();
                                                        Log.i("Servicio Monitorea", "ALARMA MINIMIZADO DISPOSITIVO A: "+ radiusMetersAsString+ " mts. - LLAMANDO A FUNCION SONIDO");
                                                        // Each in-range tick rebuilds the pool and plays the
                                                        // sound again.
                                                        playAlarmSound();
                                                    }
                                                } else {
                                                    Log.i("Servicio Monitorea", "ALARMA MINIMIZADO DISPOSITIVO A: "+ radiusMetersAsString+ " mts. - EN SILENCIO");
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                Log.i("Servicio Monitorea", "2019 ALARMA: Dejo de entrar al IF - flagAcceder" + flagAcceder);
                            }
                        } catch (Exception e) {
                            // Any failure in login, parsing or the distance step ends only this
                            // tick; the timer keeps firing.
                            e.printStackTrace();
                            Log.e("Servicio Monitorea", "2019 ALARMA - Fatal Exception", e);

                        }

                    } else {
                        Log.i("Servicio Monitorea", "2019 ALARMA - SIN CONEXION A INTERNET");
                    }
                }
            });
        }
    }
    /**
     * Reads the token saved under fPass in MONFORM1, returning the string "null" when none is
     * stored. Callers compare against that string, not against a Java null.
     */
    public String getSavedPass() {
        SharedPreferences prefs  = getSharedPreferences("MONFORM1", Context.MODE_PRIVATE);
        String password = prefs.getString("fPass","null");
        if(password.equals("null")) return "null";
        return password;
    }

    /**
     * Needs prefs to be set first, which onStartCommand does just before calling it. Defaults are
     * a 10000 ms interval, alarm and sound on, alarm5 and 800 meters.
     */
    protected void loadPreferences() {
        intervalMs = prefs.getString("listIntervalo", "10000");
        alarmEnabled = prefs.getString("listAlarma", "1");
        soundEnabled = prefs.getString("listAlarmaSonido", "1");
        alarmType = prefs.getString("listTipoAlarma", "alarm5");
        Log.i("Servicio Monitorea", "2019 Preferencia Alarma Sonido: " + alarmType);
        distanceLimit = prefs.getString("listAlarmaDistancia", "800");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("Servicio Monitorea", "2019 Servicio: onBind");
        // Returning null means clients cannot bind; the service is driven only by start commands.
        return null;
    }

    @Override
    public void onDestroy() {
        // Cancels the timer when one was scheduled (serviceStarted 1), then resets it to 0 so the
        // next onStartCommand schedules a new timer.
        Log.d("Servicio Monitorea", "2019 Servicio: onDestroy "+MainActivity.serviceStarted);
        try {
            if (MainActivity.serviceStarted == 1) {
                Log.d("Servicio Monitorea", "2019 Servicio: onDestroy desde MapaActivity");
                timer.cancel();
                timer.purge();
                scheduleTask.cancel();
                MainActivity.serviceStarted = 0;

            } else Log.d("Servicio Monitorea", "2019 Servicio: onDestroy automatico sin finalizacion del task");

        } catch (Exception e) {
            Log.e("Servicio Monitorea", "2019 Servicio: Fatal Exception", e);
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Toast.makeText(this, MainActivity.notificationTitle, Toast.LENGTH_LONG).show();
        Log.d("Servicio Monitorea", "2019 Servicio: onStart");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Let it continue running until it is stopped.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Preferences and the token are reread on every start, so later ticks see changed
        // settings. The interval, though, is read only when the timer is created below.
        loadPreferences();
        passToken = getSavedPass();
        // Keeps a single timer: while serviceStarted is 1, a repeated start leaves the running
        // schedule alone.
        if (MainActivity.serviceStarted == 0) {

            timer = new Timer();
            scheduleTask = new DistanceCheckTask();
            // The first tick comes after 5 seconds, then one every intervalMs milliseconds; a
            // non-numeric interval makes parseInt throw here.
            timer.schedule(scheduleTask, 5000, Integer.parseInt(intervalMs));
            MainActivity.serviceStarted = 1;
        }
        Toast.makeText(this, MainActivity.notificationTitle, Toast.LENGTH_LONG).show();
        Log.d("Servicio Monitorea", "2019 Servicio: onStartCommand");
        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again.
        return START_STICKY;
    }

}
