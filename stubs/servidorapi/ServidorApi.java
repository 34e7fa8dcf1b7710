// Stand-in for the operator's real-time API (which cannot be reached here), written from the
// app's callers: a plain-http server on 127.0.0.1 that answers the app's POSTs from a small
// network in a data file (red_castro_urdiales.json beside this file) and the clock.
// POST <base>/<method> with a JSON body; every answer is JSON. Without a session key given by
// "authenticate", every method but "authenticate" and "cambiotoken" answers {"errorId":1}.
package servidorapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ServidorApi {
    /** Estimations cover the runs due at a stop within this many minutes. */
    static final int HORIZONTE_MINUTOS = 120;

    private final List<JSONObject> lineas, paradas, trayectos;
    private final HttpServer http;
    private final Set<String> sesiones = ConcurrentHashMap.newKeySet();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private volatile Clock reloj;

    /** Serves the network in {@code datos} on 127.0.0.1:{@code puerto} (0: any free port). */
    public ServidorApi(Path datos, Clock reloj, int puerto) throws IOException {
        try {
            JSONObject red = new JSONObject(new String(Files.readAllBytes(datos), StandardCharsets.UTF_8));
            lineas = objetos(red.getJSONArray("lines"));
            paradas = objetos(red.getJSONArray("stops"));
            trayectos = objetos(red.getJSONArray("journeys"));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        this.reloj = reloj;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        http.createContext("/", this::atender);
        http.start();
    }

    /** The base URL the app is to be pointed at. */
    public String getUrlBase() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void setReloj(Clock reloj) {
        this.reloj = reloj;
    }

    /** Push tokens registered through "cambiotoken". */
    public Set<String> getTokens() {
        return tokens;
    }

    public void parar() {
        http.stop(0);
    }

    private void atender(HttpExchange intercambio) throws IOException {
        String metodo = intercambio.getRequestURI().getPath().replaceAll(".*/", "");
        String cuerpo = new String(intercambio.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int estado = 200;
        String respuesta;
        try {
            respuesta = responder(metodo, cuerpo);
            if (respuesta == null) {
                estado = 404;
                respuesta = "{}";
            }
        } catch (Exception e) {
            estado = 400;
            respuesta = JSONObject.quote(String.valueOf(e.getMessage()));
        }
        byte[] bytes = respuesta.getBytes(StandardCharsets.UTF_8);
        intercambio.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        intercambio.sendResponseHeaders(estado, bytes.length);
        try (OutputStream salida = intercambio.getResponseBody()) {
            salida.write(bytes);
        }
    }

    String responder(String metodo, String cuerpo) throws Exception {
        if (metodo.equals("cambiotoken")) {
            return cambioToken(new JSONArray(cuerpo));
        }
        JSONObject peticion = new JSONObject(cuerpo);
        if (metodo.equals("authenticate")) {
            return autenticar(peticion).toString();
        }
        if (!metodo.matches("getLines|getAllStops|getJourneys|getJourneyTimeTable|getEstimations")) {
            return null;
        }
        if (!sesiones.contains(peticion.optString("sessionKey"))) {
            return new JSONObject().put("errorId", 1).toString();
        }
        JSONObject r = new JSONObject().put("errorId", 0);
        switch (metodo) {
            case "getLines":
                r.put("lines", new JSONArray(lineas));
                break;
            case "getAllStops":
                r.put("stops", paradas(null, -1));
                break;
            case "getJourneys":
                int linea = peticion.getInt("line");
                JSONArray deLinea = new JSONArray();
                List<Integer> ids = new ArrayList<Integer>();
                for (JSONObject t : trayectos(linea)) {
                    deLinea.put(new JSONObject().put("id", t.getInt("id")).put("line", linea).put("name", t.getString("name"))
                            .put("firstDeparture", horaMinuto(minutos(t.getString("firstDeparture"))))
                            .put("lastDeparture", horaMinuto(minutos(t.getString("lastDeparture"))))
                            .put("stops", t.getJSONArray("stops")));
                    for (int i = 0; i < t.getJSONArray("stops").length(); i++) {
                        ids.add(t.getJSONArray("stops").getInt(i));
                    }
                }
                r.put("journeys", deLinea).put("stops", paradas(ids, linea));
                break;
            case "getJourneyTimeTable":
                JSONArray horario = new JSONArray();
                for (int salida : salidas(trayecto(peticion.getInt("journey")))) {
                    horario.put(new JSONObject().put("departure", horaMinuto(salida)));
                }
                r.put("timeTable", horario);
                break;
            default:
                r.put("estimations", estimaciones(peticion.getInt("post")));
        }
        return r.toString();
    }

    private JSONObject autenticar(JSONObject peticion) throws JSONException {
        boolean valido;
        try {
            valido = !peticion.getString("username").isEmpty() && peticion.getInt("domain") == 14
                    && Base64.getDecoder().decode(peticion.getString("password")).length > 0;
        } catch (Exception e) {
            valido = false;
        }
        if (!valido) {
            return new JSONObject().put("errorId", 2);
        }
        String clave = UUID.randomUUID().toString();
        sesiones.add(clave);
        return new JSONObject().put("errorId", 0).put("sessionKey", clave);
    }

    private String cambioToken(JSONArray cambios) throws JSONException {
        boolean exito = cambios.length() > 0;
        for (int i = 0; i < cambios.length(); i++) {
            JSONObject cambio = cambios.getJSONObject(i);
            String nuevo = cambio.optString("token_nuevo");
            if (nuevo.isEmpty()) {
                exito = false;
                continue;
            }
            tokens.remove(cambio.optString("token_viejo"));
            tokens.add(nuevo);
        }
        return new JSONObject().put("success", exito).toString();
    }

    /** The stops with the given ids (all when null), in radians, with the lines that serve them but {@code sinLinea}. */
    private JSONArray paradas(List<Integer> ids, int sinLinea) throws JSONException {
        JSONArray salida = new JSONArray();
        for (JSONObject p : paradas) {
            int id = p.getInt("id");
            if (ids != null && !ids.contains(id)) {
                continue;
            }
            List<Integer> conexiones = new ArrayList<Integer>();
            for (JSONObject t : trayectos) {
                int linea = t.getInt("line");
                if (linea != sinLinea && indice(t, id) >= 0 && !conexiones.contains(linea)) {
                    conexiones.add(linea);
                }
            }
            salida.put(new JSONObject().put("id", id).put("name", p.getString("name"))
                    .put("latitude", Math.toRadians(p.getDouble("latitude")))
                    .put("longitude", Math.toRadians(p.getDouble("longitude")))
                    .put("connections", new JSONArray(conexiones)));
        }
        return salida;
    }

    /** Runs still to reach the stop within the horizon, soonest first. */
    private JSONArray estimaciones(int parada) throws JSONException {
        LocalTime hora = LocalTime.now(reloj);
        double ahora = hora.toSecondOfDay() / 60.0;
        List<JSONObject> lista = new ArrayList<JSONObject>();
        for (JSONObject t : trayectos) {
            int k = indice(t, parada);
            if (k < 0) {
                continue;
            }
            JSONArray paradasTrayecto = t.getJSONArray("stops");
            String destino = nombreParada(paradasTrayecto.getInt(paradasTrayecto.length() - 1));
            String nombreLinea = linea(t.getInt("line")).getString("name");
            int minutosHastaParada = t.getJSONArray("minutes").getInt(k);
            for (int salida : salidas(t)) {
                double llegada = salida + minutosHastaParada;
                if (llegada >= ahora && llegada - ahora <= HORIZONTE_MINUTOS) {
                    lista.add(new JSONObject().put("name", nombreLinea)
                            .put("destinationName", destino)
                            .put("arrivalTime", (int) Math.floor(llegada - ahora))
                            .put("licensePlate", String.format("%d-%02d%02d", t.getInt("id"), salida / 60, salida % 60))
                            .put("journey", t.getInt("id")));
                }
            }
        }
        lista.sort((a, b) -> Integer.compare(a.optInt("arrivalTime"), b.optInt("arrivalTime")));
        return new JSONArray(lista);
    }

    private List<JSONObject> trayectos(int linea) throws JSONException {
        List<JSONObject> salida = new ArrayList<JSONObject>();
        for (JSONObject t : trayectos) {
            if (t.getInt("line") == linea) {
                salida.add(t);
            }
        }
        return salida;
    }

    private JSONObject trayecto(int id) throws JSONException {
        return buscar(trayectos, id);
    }

    private JSONObject linea(int id) throws JSONException {
        return buscar(lineas, id);
    }

    private String nombreParada(int id) throws JSONException {
        return buscar(paradas, id).getString("name");
    }

    private static JSONObject buscar(List<JSONObject> lista, int id) throws JSONException {
        for (JSONObject o : lista) {
            if (o.getInt("id") == id) {
                return o;
            }
        }
        throw new IllegalArgumentException("unknown id " + id);
    }

    private static List<JSONObject> objetos(JSONArray array) throws JSONException {
        List<JSONObject> lista = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) {
            lista.add(array.getJSONObject(i));
        }
        return lista;
    }

    private static int indice(JSONObject trayecto, int parada) throws JSONException {
        JSONArray paradas = trayecto.getJSONArray("stops");
        for (int i = 0; i < paradas.length(); i++) {
            if (paradas.getInt(i) == parada) {
                return i;
            }
        }
        return -1;
    }

    /** Departures of a journey, in minutes after midnight. */
    private static List<Integer> salidas(JSONObject trayecto) throws JSONException {
        List<Integer> salidas = new ArrayList<Integer>();
        int ultima = minutos(trayecto.getString("lastDeparture"));
        for (int m = minutos(trayecto.getString("firstDeparture")); m <= ultima; m += trayecto.getInt("every")) {
            salidas.add(m);
        }
        return salidas;
    }

    private static int minutos(String hhmm) {
        String[] partes = hhmm.split(":");
        return Integer.parseInt(partes[0]) * 60 + Integer.parseInt(partes[1]);
    }

    private static JSONArray horaMinuto(int minutos) throws JSONException {
        return new JSONArray().put(minutos / 60).put(minutos % 60);
    }
}
