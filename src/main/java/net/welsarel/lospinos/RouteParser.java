/*
 * Fetches the alternative-route XML on a background thread and collects each marker's lat, lng,
 * fechadisp and horadisp attributes into four parallel lists. The request is sent only when
 * MapaActivity.accesoValido is 1. Its query carries three MD5 codes, each made from a fixed prefix
 * joined with MapaActivity.codigoParada, plus MapaActivity's current latitude, longitude and time
 * zone. done starts true and is set false when the thread ends, on success, failure or skip, so
 * callers poll it before reading the lists.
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

public class RouteParser {

    /**
     * The four lists grow together, so index i in each belongs to the same marker; an absent
     * attribute adds null. Coordinates are kept as the raw attribute strings.
     */
    private List<String> lats = new ArrayList<>();
    private List<String> lngs = new ArrayList<>();
    private List<String> dates = new ArrayList<>();
    private List<String> times = new ArrayList<>();
    private XmlPullParserFactory factory;
    private String url = "";
    /**
     * Volatile so a thread polling this flag sees the write made on the fetch thread.
     */
    public volatile boolean done = true;

    public RouteParser() {
        // Built once, so later changes to MainActivity's fields do not affect this instance.
        url = MainActivity.protocolPrefix + "www.tracking-service.example/clientes/consultas/" + MainActivity.appId + "/ruta_alternativa_" + MainActivity.errorCode + ".php";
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

    /**
     * Returns the live list the fetch thread fills; read it only after done turns false.
     */
    public List getLats() {
        return lats;
    }

    // Collects the attributes of every opening <marker> element
    public void parse(XmlPullParser xpp) {
        int counter = 0;

        try {
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for text events; it is dereferenced only for START_TAG, where it
                // is set.
                String tagName = xpp.getName();

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (tagName.equals("marker")) {
                            lats.add(xpp.getAttributeValue(null, "lat"));
                            lngs.add(xpp.getAttributeValue(null, "lng"));
                            dates.add(xpp.getAttributeValue(null, "fechadisp"));
                            times.add(xpp.getAttributeValue(null, "horadisp"));
                            counter += 1;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        String values = xpp.getText();
                        break;
                    default:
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
     * Same live list as getLats, aligned index by index with it.
     */
    public List getLngs() {
        return lngs;
    }

    /**
     * Live list aligned with getLats and getLngs; it is not cleared between fetches, so repeated
     * fetches on one instance append.
     */
    public List getTimes() {
        return times;
    }

    public void fetch() {

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                InputStream stream;

                try {

                    // With any other value no request is made, but finally still clears done,
                    // leaving the lists empty.
                    if (MapaActivity.accesoValido == 1) {
                        String cId = MapaActivity.codigoParada;
                        // Three codes from three different prefixes with the same stop code; each
                        // is 32 hex characters.
                        String codigoRuta = md5(MainActivity.letterF + cId);
                        String codigoParada = md5(MainActivity.letterM + cId);
                        String codigoNumero = md5(MainActivity.letterR + cId);
                        String latitud = MapaActivity.latitud;
                        String longitud = MapaActivity.longitud;
                        String zonaHoraria = MapaActivity.zonaHoraria;

                        String baseUrl = url;
                        // Unlike the other queries, this one also carries the position and time
                        // zone held by MapaActivity, appended as they are.
                        String urlCompleta = url + "?cip=" + codigoRuta + "&pid=" + codigoParada + "&tok=" + codigoNumero + "&lat=" + latitud + "&lng=" + longitud + "&tzn=" + zonaHoraria;

                        Log.i("MiXMLTag", "2019 XML RUTA ALTERNATIVA URL COMPLETA: " + cId + " - " + baseUrl);

                        HttpURLConnection conexion = (HttpURLConnection) new URL(urlCompleta).openConnection();
                        conexion.setReadTimeout(10000);
                        // The connect timeout here is 15 s, shorter than the 20 s used for the
                        // news and stop requests.
                        conexion.setConnectTimeout(15000);
                        conexion.setRequestMethod("GET");
                        conexion.setDoInput(true);
                        conexion.connect();
                        stream = conexion.getInputStream();

                        // A new factory for each fetch. With namespace processing off, tags are
                        // matched by their raw name "marker".
                        factory = XmlPullParserFactory.newInstance();
                        XmlPullParser parser = factory.newPullParser();

                        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                        // parse sets done false itself only after reaching the end of the
                        // document.
                        parser.setInput(stream, null);
                        parse(parser);

                        stream.close();

                    }
                } catch (IOException e) {
                    Log.i("MiXMLTag", "2019 ERROR XML RUTA ALTERNATIVA: IOException");
                    e.printStackTrace();
                } catch (Exception e) {
                    Log.i("MiXMLTag", "2019 ERROR XML RUTA ALTERNATIVA: Exception e");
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
