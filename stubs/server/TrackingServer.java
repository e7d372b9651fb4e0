// Stand-in for the tracking server that the app talks to (www.tracking-service.example,
// www.route-provider.example and tracking.example), which cannot be had here. Run from the
// project's root as `java stubs/server/TrackingServer.java`: HTTPS on 127.0.0.1:443 with the
// self-signed key store beside this file, serving the login, the official route, the stops, the
// news line, the possible route and the driver photo from datos.txt.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TrackingServer {
    static final String BASE = "/clientes/consultas/YOUR_APP_ID/";
    static final String FOTOS = "/imagenes/unidades/conductores/4/";
    static final long BLOQUEO_MS = 15 * 60 * 1000;
    // Average speed of the bus used for the possible route's arrival estimate, in km/h.
    static final double VELOCIDAD_KMH = 25;

    static Path carpeta;
    static String secreto = "";
    static final List<String[]> lineas = new ArrayList<>();
    static final Map<String, Deque<Long>> fallos = new HashMap<>();

    public static void main(String[] args) throws Exception {
        carpeta = Path.of(args.length > 0 ? args[0] : "stubs/server");
        for (String linea : Files.readAllLines(carpeta.resolve("datos.txt"), StandardCharsets.UTF_8)) {
            if (linea.isBlank() || linea.startsWith("#")) {
                continue;
            }
            String[] partes = linea.split("\\|", -1);
            if (partes[0].equals("secreto")) {
                secreto = partes[1];
            } else {
                lineas.add(partes);
            }
        }
        KeyStore almacen = KeyStore.getInstance("PKCS12");
        try (FileInputStream entrada = new FileInputStream(carpeta.resolve("servidor.p12").toFile())) {
            almacen.load(entrada, "changeit".toCharArray());
        }
        KeyManagerFactory claves = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        claves.init(almacen, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(claves.getKeyManagers(), null, null);

        HttpsServer servidor = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        servidor.setHttpsConfigurator(new HttpsConfigurator(tls));
        servidor.setExecutor(Executors.newCachedThreadPool());
        servidor.createContext("/", TrackingServer::atender);
        servidor.start();
        System.out.println("Servidor de seguimiento escuchando en https://127.0.0.1:443");
    }

    static void atender(HttpExchange intercambio) throws IOException {
        try {
            String ruta = intercambio.getRequestURI().getPath();
            Map<String, String> consulta = campos(intercambio.getRequestURI().getRawQuery());
            if (ruta.startsWith(FOTOS)) {
                foto(intercambio, ruta.substring(FOTOS.length()));
            } else if (ruta.equals(BASE + "login_401.php") && intercambio.getRequestMethod().equals("POST")) {
                String cuerpo = new String(intercambio.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                responder(intercambio, 200, "text/plain; charset=utf-8", ingreso(campos(cuerpo)));
            } else if (ruta.equals(BASE + "ruta_oficial_401.php")) {
                responder(intercambio, 200, "text/xml; charset=utf-8", rutaOficial(consulta, "ruta", "RFG"));
            } else if (ruta.equals(BASE + "noticias_401.php")) {
                responder(intercambio, 200, "text/xml; charset=utf-8", rutaOficial(consulta, "noticia", "RFG"));
            } else if (ruta.equals(BASE + "paradas_oficial_401.php")) {
                responder(intercambio, 200, "text/xml; charset=utf-8", rutaOficial(consulta, "parada", "DEV"));
            } else if (ruta.equals(BASE + "ruta_alternativa_401.php")) {
                responder(intercambio, 200, "text/xml; charset=utf-8", rutaPosible(consulta));
            } else {
                responder(intercambio, 404, "text/plain", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            responder(intercambio, 500, "text/plain", "");
        }
    }

    /**
     * The code whose md5(secret + code) equals passTok is accepted with its record, unless the
     * device is blocked (three failures within 15 minutes) or the hour is outside its allowed
     * hours. Any other passTok counts as a failure of the device.
     */
    static synchronized String ingreso(Map<String, String> formulario) {
        String mac = formulario.getOrDefault("mac", "");
        long ahora = System.currentTimeMillis();
        Deque<Long> fallosMac = fallos.computeIfAbsent(mac, k -> new ArrayDeque<>());
        while (!fallosMac.isEmpty() && ahora - fallosMac.peekFirst() > BLOQUEO_MS) {
            fallosMac.removeFirst();
        }
        if (fallosMac.size() >= 3) {
            return "ex402;Demasiados intentos fallidos, el acceso se bloquea por 15 minutos.";
        }
        for (String[] linea : lineas) {
            if (linea[0].equals("codigo") && md5(secreto + linea[1]).equals(formulario.get("passTok"))) {
                String[] horas = linea[2].split("-");
                int hora = ZonedDateTime.now().getHour();
                if (hora < Integer.parseInt(horas[0]) || hora >= Integer.parseInt(horas[1])) {
                    return "ex403;Su código está restringido para acceder en este horario.";
                }
                return "ex400;" + registro(linea[3]);
            }
        }
        fallosMac.addLast(ahora);
        return "ex401;Código de acceso no válido.";
    }

    static String registro(String definicion) {
        String[] campos = new String[41];
        java.util.Arrays.fill(campos, "");
        for (String par : definicion.split(";")) {
            int dos = par.indexOf(':');
            campos[Integer.parseInt(par.substring(0, dos))] = par.substring(dos + 1);
        }
        return String.join(",", campos);
    }

    /**
     * cip, pid and tok are md5 of each of the three letters joined with the route name. The
     * answer holds one marker per point, stop or news line of the route they name.
     */
    static String rutaOficial(Map<String, String> consulta, String tipo, String letras) {
        StringBuilder marcadores = new StringBuilder();
        for (String[] linea : lineas) {
            if (!linea[0].equals(tipo) || !firmado(consulta, letras, linea[1])) {
                continue;
            }
            if (tipo.equals("ruta")) {
                for (String punto : linea[2].split(";")) {
                    String[] ll = punto.split(",");
                    marcadores.append(marcador("lat", ll[0], "lng", ll[1]));
                }
            } else if (tipo.equals("parada")) {
                marcadores.append(marcador("titulo", linea[2], "lat", linea[3], "lng", linea[4], "comentario", linea[5]));
            } else {
                marcadores.append(marcador("msgunidad", linea[2], "msggondola", linea[3]));
            }
        }
        return xml(marcadores);
    }

    /**
     * Keyed on the stop code with the letters F, M and R. Each point's fechadisp and horadisp are
     * the arrival estimate from the sent lat and lng, along the points, at the average speed.
     */
    static String rutaPosible(Map<String, String> consulta) {
        StringBuilder marcadores = new StringBuilder();
        ZoneId zona;
        try {
            zona = ZoneId.of(consulta.getOrDefault("tzn", "UTC"));
        } catch (Exception e) {
            zona = ZoneId.of("UTC");
        }
        for (String[] linea : lineas) {
            if (!linea[0].equals("posible") || !firmado(consulta, "FMR", linea[1])) {
                continue;
            }
            double lat = Double.parseDouble(consulta.get("lat"));
            double lng = Double.parseDouble(consulta.get("lng"));
            double km = 0;
            ZonedDateTime ahora = ZonedDateTime.now(zona);
            for (String punto : linea[2].split(";")) {
                String[] ll = punto.split(",");
                double pLat = Double.parseDouble(ll[0]);
                double pLng = Double.parseDouble(ll[1]);
                km += kilometros(lat, lng, pLat, pLng);
                lat = pLat;
                lng = pLng;
                ZonedDateTime llegada = ahora.plusSeconds(Math.round(km / VELOCIDAD_KMH * 3600));
                marcadores.append(marcador("lat", ll[0], "lng", ll[1],
                        "fechadisp", llegada.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")),
                        "horadisp", llegada.format(DateTimeFormatter.ofPattern("HH:mm"))));
            }
        }
        return xml(marcadores);
    }

    static void foto(HttpExchange intercambio, String conductor) throws IOException {
        for (String[] linea : lineas) {
            if (linea[0].equals("conductor") && linea[1].equals(conductor)) {
                byte[] imagen = Files.readAllBytes(carpeta.resolve(linea[2]));
                intercambio.getResponseHeaders().set("Content-Type", "image/png");
                intercambio.sendResponseHeaders(200, imagen.length);
                try (OutputStream salida = intercambio.getResponseBody()) {
                    salida.write(imagen);
                }
                return;
            }
        }
        responder(intercambio, 404, "text/plain", "");
    }

    static boolean firmado(Map<String, String> consulta, String letras, String clave) {
        return md5(letras.charAt(0) + clave).equals(consulta.get("cip"))
                && md5(letras.charAt(1) + clave).equals(consulta.get("pid"))
                && md5(letras.charAt(2) + clave).equals(consulta.get("tok"));
    }

    static double kilometros(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    static String marcador(String... atributos) {
        StringBuilder m = new StringBuilder("<marker");
        for (int i = 0; i < atributos.length; i += 2) {
            String valor = atributos[i + 1].replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
            m.append(' ').append(atributos[i]).append("=\"").append(valor).append('"');
        }
        return m.append("></marker>").toString();
    }

    static String xml(StringBuilder marcadores) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><markers>" + marcadores + "</markers>";
    }

    static Map<String, String> campos(String texto) {
        Map<String, String> mapa = new HashMap<>();
        if (texto == null || texto.isEmpty()) {
            return mapa;
        }
        for (String par : texto.split("&")) {
            int igual = par.indexOf('=');
            if (igual > 0) {
                mapa.put(URLDecoder.decode(par.substring(0, igual), StandardCharsets.UTF_8),
                        URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
            }
        }
        return mapa;
    }

    static String md5(String texto) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(texto.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void responder(HttpExchange intercambio, int estado, String tipo, String cuerpo) throws IOException {
        byte[] bytes = cuerpo.getBytes(StandardCharsets.UTF_8);
        intercambio.getResponseHeaders().set("Content-Type", tipo);
        intercambio.sendResponseHeaders(estado, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream salida = intercambio.getResponseBody()) {
            salida.write(bytes);
        }
    }
}
