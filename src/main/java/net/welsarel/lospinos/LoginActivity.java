/*
 * Sends a login request to the server and returns the raw text reply. requestLogin builds the
 * endpoint from MainActivity's protocol prefix, app id and error code. It signs the call with an
 * MD5 token of MainActivity.secretToken, MainActivity.emptyText and the action, then posts
 * version, device model, MAC, retry count and token as form fields. On newer API levels it runs
 * LoginTask and blocks until that task returns; on older ones it posts with the Apache client on
 * the calling thread. The activity itself only reports an app-indexing view between onStart and
 * onStop.
 */
package net.welsarel.lospinos;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

public class LoginActivity extends AppCompatActivity {

    /**
     * Log tag shared by LoginTask and requestLogin, fixed in the constructor.
     */
    public final String logTag;

    public LoginActivity() {
        logTag = "MiFormTag2";
    }

    /**
     * Reads the whole stream into one string, ending every line with a newline, so "a\r\nb"
     * becomes "a\nb\n". The stream is closed on every path, and an IOException partway through
     * returns whatever was read before it.
     */
    public static String readStream(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        String response = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        response = sb.toString();
        return response;
    }

    // Hex-encoded MD5 of the string's bytes, or null if MD5 is unavailable
    private static String md5(String s) {
        String digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(s.getBytes());
            byte[] a = md.digest();
            int len = a.length;
            // Each byte gives two lowercase hex digits, high nibble first. Masking before the
            // shift handles negative bytes, so 0xF0 (-16) gives "f0", and MD5's 16 bytes always
            // give 32 characters.
            StringBuilder sb = new StringBuilder(len << 1);
            for (int i = 0; i < len; i++) {
                sb.append(Character.forDigit((a[i] & 0xf0) >> 4, 16));
                sb.append(Character.forDigit(a[i] & 0x0f, 16));
            }
            digest = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digest;
    }

    /**
     * Background task that posts the five login fields with OkHttp and returns the body as text,
     * or "lagInternet" on any failure. It is a raw AsyncTask, so its parameters and result are
     * plain Objects, cast here and in requestLogin.
     */
    private class LoginTask extends AsyncTask {

        String version;
        String disp;
        String mac;
        String acceso;
        String passTok;

        /**
         * Each task builds its own client. Connecting waits up to 10 s and reading up to 8 s; past
         * either limit a SocketTimeoutException gives "lagInternet".
         */
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(8, TimeUnit.SECONDS)
                .build();

        public LoginTask(String version, String disp, String mac, String acceso, String passTok) {
            this.version = version;
            this.disp = disp;
            this.mac = mac;
            this.acceso = acceso;
            this.passTok = passTok;
        }

        /**
         * Only params[0], the URL, is used; every form value comes from the constructor and is
         * sent form-urlencoded.
         */
        protected String post2(String... params) {
            String result = null;

            String url = params[0];

            FormBody formBody = new FormBody.Builder()
                    .add("version", version)
                    .add("disp", disp)
                    .add("mac", mac)
                    .add("acceso", acceso)
                    .add("passTok", passTok)
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            try {
                Response response = client.newCall(request).execute();

                // A non-2xx status closes the response and throws an IOException. None of the
                // specific catches below match it, so it reaches the generic one and HTTP errors
                // also return "lagInternet".
                if (!response.isSuccessful()) {

                    Log.i(logTag, "2019 Conn: !response.isSuccessful()");
                    response.close();
                    throw new IOException("Unexpected code" + response.toString());

                } else {

                    Log.i(logTag, "2019 Conn: response.isSuccessful()");
                    // string() reads the entire body into memory and closes it.
                    result = response.body().string();

                }

            } catch (ConnectException e) {

                // ConnectException is caught before its parent SocketException. Every branch sets
                // the same result, and only the log line differs.
                Log.i(logTag, "2019 Conn: ConnectException exception");
                result = "lagInternet";

            } catch (EOFException e) {

                Log.i(logTag, "2019 Conn: Return lagInternet)");
                result = "lagInternet";

            } catch (SocketException e) {

                Log.i(logTag, "2019 Conn: SocketException)");
                result = "lagInternet";

            } catch (SocketTimeoutException e) {

                Log.i(logTag, "2019 Conn: SocketTimeoutException)");
                result = "lagInternet";

            } catch (Exception e) {

                Log.i(logTag, "2019 Conn: Exception e");
                e.printStackTrace();
                result = "lagInternet";

            }
            return result;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The array handed to execute is a String[], so this cast holds.
            return post2((String[]) params);
        }

    }

    /**
     * Returns the server reply, "lagInternet" from LoginTask on a network failure, or null if
     * waiting on the task is interrupted or the task throws. On the older-API path, a failed post
     * leaves the literal text "null".
     */
    public String requestLogin(String accion) {
        String miRespuesta = "null";
        String uriComun = MainActivity.protocolPrefix + "www.tracking-service.example/clientes/consultas/" + MainActivity.appId + "/login_" + MainActivity.errorCode + ".php";

        String passRecibido = MainActivity.secretToken + MainActivity.emptyText + accion;
        String passToken = md5(passRecibido);
        // The current retryCount is sent as acceso before it is reset below.
        String acceso = String.valueOf(MainActivity.retryCount);
        if (passToken.length() > 0) {

            // API levels above 15 use OkHttp through LoginTask; level 15 and below use the Apache
            // DefaultHttpClient inline.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {

                // General Async Task with POST2
                LoginTask myTask = new LoginTask(MainActivity.appVersion, MainActivity.deviceModel, MainActivity.deviceMac, acceso, passToken);

                try {
                    // get() blocks the caller until the background post finishes. The call
                    // therefore behaves synchronously, though the network work runs on the task's
                    // thread, bounded by the client's timeouts.
                    miRespuesta = (String) myTask.execute(new String[]{uriComun}).get();
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                    miRespuesta = null;
                }

            } else {

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(uriComun);
                try {

                    // Same five field names as LoginTask's form, so the server sees one format
                    // from both paths.
                    List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>(6);
                    nameValuePairList.add(new BasicNameValuePair("version", MainActivity.appVersion));
                    nameValuePairList.add(new BasicNameValuePair("disp", MainActivity.deviceModel));
                    nameValuePairList.add(new BasicNameValuePair("mac", MainActivity.deviceMac));
                    nameValuePairList.add(new BasicNameValuePair("acceso", acceso));
                    nameValuePairList.add(new BasicNameValuePair("passTok", passToken));

                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairList));
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    InputStream inputStream = httpEntity.getContent();

                    // readStream closes the content stream. A protocol or IO exception skips this
                    // assignment and leaves miRespuesta as "null".
                    miRespuesta = readStream(inputStream);
                    Log.i("MiFormTag", "2019 CONN Http Post Respuesta:" + miRespuesta);

                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        }
        // Reset to 1 after every attempt, whatever its outcome.
        MainActivity.retryCount = 1;
        Log.i(logTag, "2019 CONN Respuesta Completa: " + miRespuesta);
        return miRespuesta;
    }

    // Google API client used to report the page view action
    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built here so that onStart can connect it each time the activity becomes visible.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    public void onStart() {
        super.onStart();

        // connect() runs asynchronously, and the view action is started right after it.
        client.connect();
        Action viewAction = Action.newAction(
                "http://schema.org/ViewAction",
                "connServidor Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://net.example.tracking/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();

        Action viewAction = Action.newAction(
                "http://schema.org/ViewAction",
                "connServidor Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://net.example.tracking/http/host/path")
        );
        // The action ended here is rebuilt with the same values as the one started in onStart; the
        // client disconnects only after ending it.
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }

}
