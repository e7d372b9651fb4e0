/*
 * Fetches a route as XML on a background thread and gathers the coordinates of its markers.
 * loadRoute builds a query from hashed values of the route name and sends a GET request to the
 * base address fixed in the constructor. It hands the response to a pull parser that parseMarkers
 * walks. Latitudes and longitudes build up in two parallel lists, read through the getters. The
 * volatile loading flag tells callers on other threads when the fetch has ended, whether it
 * succeeded or not.
 */
package net.welsarel.lospinos;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RouteLoader {

    /**
     * Starts true and is cleared when loadRoute's thread ends, whether the parse reached the end
     * of the document or the request, the parse or the access value (other than 1) stopped it.
     */
    public volatile boolean loading = true;
    /**
     * Parallel to longitudes: both are appended together for each marker element, so entry i of
     * each list comes from the same marker. A marker missing an attribute adds null at that index,
     * which keeps the two lists aligned.
     */
    private List<String> latitudes = new ArrayList<String>();
    private List<String> longitudes = new ArrayList<String>();
    private XmlPullParserFactory parserFactory;
    private String url = "";

    public RouteLoader() {
        // Built once from values on MainActivity, so later changes to them do not affect this
        // instance; loadRoute appends the query to this base.
        url = MainActivity.protocolPrefix + "www.route-provider.example/clientes/consultas/" + MainActivity.appId + "/ruta_oficial_" + MainActivity.errorCode + ".php";
    }

    // Collects the lat/lng attributes of every opening <marker> element
    private void parseMarkers(XmlPullParser parser) {
        try {
            // Begins with the parser's current event and advances with next() until END_DOCUMENT;
            // events other than START_TAG pass through untouched.
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name;
                name = parser.getName();

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // The name is read only for START_TAG events, where it is set.
                        if (name.equals("marker")) {
                            latitudes.add(parser.getAttributeValue(null, "lat"));
                            longitudes.add(parser.getAttributeValue(null, "lng"));
                        }
                        break;
                }

                eventType = parser.next();
            }

            // Reached only when the whole document was read; after a parse error loadRoute's
            // finally block clears the flag instead.
            loading = false;

        } catch (Exception e) {
            // The exception is swallowed here, so loadRoute still closes the stream, and the lists
            // keep the markers read before the failure.
            e.printStackTrace();
        }
    }

    /**
     * Returns the digest of s as 32 lowercase hex digits (16 bytes, two digits each), or null if
     * the algorithm is unavailable. The bytes come from the platform default charset.
     */
    private static String md5(String s) {
        String digest = null;
        try {
            MessageDigest diges = MessageDigest.getInstance("MD5");
            diges.reset();
            diges.update(s.getBytes());

            byte[] hash = diges.digest();
            StringBuilder hexString = new StringBuilder(hash.length << 1);
            for (int i = 0; i < hash.length; i++) {
                // High nibble first, then low: a byte 0xA3 gives 0xA0 >> 4 = 10, written 'a', then
                // 3, written '3'. Masking works on the int-promoted value, so negative bytes still
                // yield nibbles from 0 to 15.
                hexString.append(Character.forDigit((hash[i] & 0xf0) >> 4, 16));
                hexString.append(Character.forDigit(hash[i] & 0xf, 16));
            }

            digest = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return digest;
    }

    /**
     * Returns the live list, not a copy, and the loader thread may still be appending to it; read
     * it after loading turns false.
     */
    public List getLatitudes() {
        return latitudes;
    }

    public List getLongitudes() {
        return longitudes;
    }

    public void loadRoute() {

        // The request runs on its own thread because Android does not allow network access on the
        // main thread; the method returns at once and callers poll loading.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // With any other value no request is made, the lists stay empty and only the
                    // finally block runs.
                    if (MapaActivity.accesoValido == 1) {
                        String routeName = MapaActivity.nombreRuta;

                        // Each of the three parameters hashes a different MainActivity value
                        // joined to the route name, so all three change when the route name does.
                        String floorId = md5(MainActivity.letterR2 + routeName);
                        String pisoId = md5(MainActivity.letterF2 + routeName);
                        String tok = md5(MainActivity.letterG + routeName);
                        String tzn = MainActivity.timeZoneId;

                        // The query is kept apart from the field, so a second call on the same
                        // instance sends the same address again.
                        String query = "?cip=" + floorId + "&pid=" + pisoId + "&tok=" + tok + "&tzn=" + tzn;
                        // The query carries the access tokens, so only the base address is logged
                        Log.i("MiXMLTag", "2019 XML RUTA URL COMPLETA: " + url);

                        URL url1 = new URL(url + query);
                        HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
                        // A read stalled for 10 seconds or a connect lasting over 20 seconds
                        // throws an IOException, which ends the thread through the first catch.
                        conn.setReadTimeout(10000 /* milliseconds */);
                        conn.setConnectTimeout(20000 /* milliseconds */);
                        conn.setRequestMethod("GET");
                        conn.setDoInput(true);
                        conn.connect();

                        InputStream stream = conn.getInputStream();

                        parserFactory = XmlPullParserFactory.newInstance();
                        XmlPullParser parser = parserFactory.newPullParser();

                        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                        // A null encoding lets the parser take the encoding from the document
                        // itself.
                        parser.setInput(stream, null);

                        parseMarkers(parser);

                        stream.close();
                    }

                } catch (IOException e) {
                    Log.i("MiXMLTag", "2019 ERROR XML RUTA OFICIAL: IOException");
                    e.printStackTrace();
                } catch (Exception e) {
                    Log.i("MiXMLTag", "2019 ERROR XML RUTA OFICIAL: Exception e");
                    e.printStackTrace();
                } finally {
                    // Runs on every path, including a non-1 access value, so a caller polling
                    // loading is always released.
                    loading = false;
                }
            }
        }).start();
    }
}
