/*
 * Fetches an XML document of markers from the news endpoint on a background thread and collects
 * each marker's msgunidad and msggondola attributes into two parallel lists. The request is sent
 * only when MapaActivity.accesoValido is 1. Its query carries three MD5 codes, each made from a
 * fixed prefix joined with the route name, plus the time zone id. done starts true and is set
 * false when the thread ends, whether the parse finished, failed or was skipped, so callers poll
 * it and then read the lists.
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

public class NewsParser {

    /**
     * units and gondolas grow together, so index i in both belongs to the same marker; an absent
     * attribute adds null.
     */
    private List<String> units = new ArrayList<>();
    private List<String> gondolas = new ArrayList<>();
    private XmlPullParserFactory factory;
    private String url = "";
    /**
     * Volatile so a thread polling this flag sees the write made on the fetch thread.
     */
    public volatile boolean done = true;

    public NewsParser() {
        // Built once, so later changes to MainActivity's fields do not affect this instance.
        url = MainActivity.protocolPrefix + "www.tracking-service.example/clientes/consultas/" + MainActivity.appId + "/noticias_" + MainActivity.errorCode + ".php";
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
            StringBuilder sb = new StringBuilder(len << 1);
            // Two hex digits per byte, high nibble first, giving a 32-character lowercase string.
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

    // Collects the attributes of every opening <marker> element
    private void parse(XmlPullParser xpp) {
        try {
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for text and document events; it is dereferenced only for
                // START_TAG, where it is set.
                String tagName = xpp.getName();

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (tagName.equals("marker")) {
                            units.add(xpp.getAttributeValue(null, "msgunidad"));
                            gondolas.add(xpp.getAttributeValue(null, "msggondola"));
                        }
                        break;
                }
                // Attributes must be read before next(), which moves off the current tag.
                eventType = xpp.next();
            }
            // done becomes false once the whole document has parsed. fetch clears it too when
            // the request or the parse fails, so a caller waiting on it is released.
            done = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live list, which the fetch thread fills; read it only after done turns false.
     * Lists are never cleared, so a second fetch on the same instance appends to them.
     */
    public List getUnits() {
        return units;
    }

    public List getGondolas() {
        return gondolas;
    }

    public void fetch() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // With any other value no request is made, but finally still clears done,
                    // leaving the lists empty.
                    if (MapaActivity.accesoValido == 1) {
                        String cId = MapaActivity.nombreRuta;
                        // Three codes from three different prefixes with the same route name; each
                        // is 32 hex characters.
                        String codigoRuta = md5(MainActivity.letterR2 + cId);
                        String codigoParada = md5(MainActivity.letterF2 + cId);
                        String codigoNumero = md5(MainActivity.letterG + cId);
                        String zonaHoraria = MainActivity.timeZoneId;

                        String baseUrl = url;
                        String urlCompleta = url + "?cip=" + codigoRuta + "&pid=" + codigoParada + "&tok=" + codigoNumero + "&tzn=" + zonaHoraria;
                        // Only the base URL is logged, not the query with its codes.
                        Log.i("MiXMLTag", "2019 XML RUTA URL COMPLETA: " + baseUrl);
                        HttpURLConnection conexion = (HttpURLConnection) new URL(urlCompleta).openConnection();
                        conexion.setReadTimeout(10000);
                        conexion.setConnectTimeout(20000);
                        conexion.setRequestMethod("GET");
                        conexion.setDoInput(true);
                        conexion.connect();
                        InputStream stream = conexion.getInputStream();

                        // With namespace processing off, tags are matched by their raw name
                        // "marker".
                        factory = XmlPullParserFactory.newInstance();
                        XmlPullParser parser = factory.newPullParser();

                        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                        // A null encoding lets the parser take it from the XML declaration or its
                        // default.
                        parser.setInput(stream, null);
                        parse(parser);

                        stream.close();
                    }
                } catch (IOException e) {
                    Log.i("MiXMLTag", "2019 ERROR NOTICIAS: IOException");
                    e.printStackTrace();
                } catch (Exception e) {
                    Log.i("MiXMLTag", "2019 ERROR NOTICIAS: Exception e");
                    e.printStackTrace();
                } finally {
                    // Runs on every path, so a caller waiting on done is always released.
                    done = false;
                }
            }
        });
        thread.start();
    }


}
