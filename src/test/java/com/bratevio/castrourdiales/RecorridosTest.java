/*
 * Follows whole user routes against the local server that ConServidor starts. Routes start from
 * Principal after sign-in: a stop sheet found by name, journeys chosen by line, the stop map,
 * directions and Street View, and a trip that tracks a bus until it arrives. fichaPorNombre and
 * trayecto move through the screens by reading each started intent. llegadas turns a sheet's rows
 * into "icon|minutes|destination" strings. Moving the server clock with setReloj, together with
 * advancing the main looper, drives the periodic refreshes.
 */
package com.bratevio.castrourdiales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratevio.castrourdiales.clases.Parada;
import com.bratevio.castrourdiales.infolineas.InfoLineas;
import com.bratevio.castrourdiales.infolineas.InfoLineasParadasLista;
import com.bratevio.castrourdiales.infolineas.InfoLineasParadasMapa;
import com.bratevio.castrourdiales.infolineas.InfoLineasTrayectos;
import com.bratevio.castrourdiales.tiemposllegada.FichaParada;
import com.bratevio.castrourdiales.tiemposllegada.TiemposLlegadaBuscarParada;
import com.bratevio.castrourdiales.tiemposllegada.TiemposLlegadaListaMapa;
import com.bratevio.castrourdiales.tiempoviaje.TiemposViaje;
import com.bratevio.castrourdiales.tiempoviaje.TiemposViajeFichaParada;
import com.bratevio.castrourdiales.tiempoviaje.TiemposViajeParadaFinal;
import com.bratevio.castrourdiales.tiempoviaje.TiemposViajeParadasLista;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class RecorridosTest extends ConServidor {

    /** Principal -> Tiempos de llegada -> the first of the stops that part of a name finds: one sheet opens. */
    private FichaParada fichaPorNombre(String parte, int coincidencias) {
        Principal principal = iniciarSesion();
        principal.findViewById(R.id.menuTiemposLlegada).performClick();
        TiemposLlegadaBuscarParada buscar = siguiente(principal, TiemposLlegadaBuscarParada.class);
        AutoCompleteTextView campo = (AutoCompleteTextView) buscar.findViewById(R.id.nombre_parada);
        // The adapter is set only after the stop list has loaded in the background.
        Espera.hasta(() -> campo.getAdapter() != null);
        campo.setText(parte);
        // Filtering runs asynchronously, so the test waits for the expected match count rather
        // than checking at once.
        Espera.hasta(() -> campo.getAdapter().getCount() == coincidencias);
        // A ListView over the field's adapter is passed as the parent when the item listener is
        // called directly with position 0, choosing the first match as a tap in the dropdown
        // would.
        ListView sugerencias = new ListView(buscar);
        sugerencias.setAdapter(campo.getAdapter());
        campo.getOnItemClickListener().onItemClick(sugerencias, null, 0, 0);
        FichaParada ficha = siguiente(buscar, FichaParada.class);
        // Exactly one sheet opens: after the FichaParada intent, nothing else has been started.
        assertNull(shadowOf(buscar).getNextStartedActivity());
        return ficha;
    }

    /** Rows of a stop sheet as "icon|minutes|destination". */
    private static List<String> llegadas(Activity ficha) {
        // The pull-to-refresh widget wraps the real ListView, and rows are read from that inner
        // view.
        ListView lista = ((PullToRefreshListView) ficha.findViewById(R.id.estimacionesListview)).getRefreshableView();
        List<String> filas = new ArrayList<String>();
        // A missing adapter gives an empty list, so callers can poll before the arrivals load.
        for (int i = 0; lista.getAdapter() != null && i < lista.getAdapter().getCount(); i++) {
            View fila = fila(lista, i);
            View icono = fila.findViewById(R.id.icono);
            // The icon is either a layout whose first child holds the line text, or the TextView
            // itself.
            TextView textoIcono = (TextView) (icono instanceof ViewGroup ? ((ViewGroup) icono).getChildAt(0) : icono);
            filas.add(textoIcono.getText() + "|" + ((TextView) fila.findViewById(R.id.minutos)).getText()
                    + "|" + ((TextView) fila.findViewById(R.id.destino)).getText());
        }
        return filas;
    }

    private static long cuenta(List<String> filas, String linea) {
        // The trailing "|" keeps "L1" from also matching a line label that merely begins with
        // "L1".
        return filas.stream().filter(f -> f.startsWith(linea + "|")).count();
    }

    @Test
    public void paradaPorNombreMuestraLasLlegadasDeCadaLineaYFiltra() {
        FichaParada ficha = fichaPorNombre("Ayunt", 1);
        // At the fixed clock this stop has 12 arrivals, 8 on L1 and 4 on L2, with the L1 bus to
        // Playa de Brazomar first, 1 minute away.
        Espera.hasta(() -> llegadas(ficha).size() == 12);
        List<String> filas = llegadas(ficha);
        assertEquals("L1|1 min|Playa de Brazomar", filas.get(0));
        assertEquals(8, cuenta(filas, "L1"));
        assertEquals(4, cuenta(filas, "L2"));

        ViewGroup iconos = (ViewGroup) ficha.findViewById(R.id.datosparadaCorrespondencias);
        // One correspondence icon per line that serves the stop.
        assertEquals(2, iconos.getChildCount());
        // The first icon toggles the L1 rows: one click hides them, leaving the 4 L2 rows.
        iconos.getChildAt(0).performClick();
        assertEquals(0, cuenta(llegadas(ficha), "L1"));
        assertEquals(4, llegadas(ficha).size());
        // A second click on the same icon shows all 12 rows again.
        iconos.getChildAt(0).performClick();
        assertEquals(12, llegadas(ficha).size());

        // With the server two minutes later, a manual refresh must put a different bus first.
        servidor.setReloj(reloj(HORA.plusMinutes(2)));
        ficha.actualizar(null);
        Espera.hasta(() -> llegadas(ficha).get(0).equals("L1|6 min|Playa de Ostende"));
    }

    @Test
    public void dosParadasDelMismoNombreAbrenLaPrimera() {
        ArrayList<Parada> paradas = new ArrayList<Parada>();
        // Two stops with the same name; the correspondence and filter lists may be null.
        paradas.add(new Parada(1, "Plaza del Ayuntamiento", -3.2157, 43.3827, 0, null, null));
        paradas.add(new Parada(14, "Plaza del Ayuntamiento", -3.2159, 43.3825, 0, null, null));
        ((VelezAplicacion) app).setTodasParadas(paradas);
        // "Plaza" matches both stops, and the first one, id 1, is the stop that gets selected.
        fichaPorNombre("Plaza", 2);
        assertEquals(1, ((VelezAplicacion) app).getParadaSeleccionada().getId());
    }

    /** Principal -> section -> line -> journey: the screen the journey opens. */
    private Activity trayecto(int boton, Class<? extends Activity> lineas, Class<? extends Activity> pantalla, int linea, int trayecto) {
        // For the menu given, the next screen's listaLineas is used, and then the line and journey
        // rows given by index.
        Principal principal = iniciarSesion();
        principal.findViewById(boton).performClick();
        Activity listaLineas = siguiente(principal, lineas);
        fila(lista(listaLineas, R.id.listaLineas), linea).performClick();
        InfoLineasTrayectos trayectos = siguiente(listaLineas, InfoLineasTrayectos.class);
        fila(lista(trayectos, R.id.listatrayectos), trayecto).performClick();
        return siguiente(trayectos, pantalla);
    }

    @Test
    public void porLineaLaFichaFiltraLaLineaYElHorarioRellenaMinutos() {
        // Via Tiempos de llegada, the line list sits on TiemposLlegadaBuscarParada and the journey
        // opens TiemposLlegadaListaMapa.
        Activity paradas = trayecto(R.id.menuTiemposLlegada, TiemposLlegadaBuscarParada.class, TiemposLlegadaListaMapa.class, 0, 0);
        paradas.findViewById(R.id.horarios).performClick();
        // Same timetable as in ApiTest: index 2 is 08:05.
        assertEquals("08:05", aviso().getListView().getAdapter().getItem(2).toString());

        fila(lista(paradas, R.id.listatrayectos), 1).performClick();
        FichaParada ficha = siguiente(paradas, FichaParada.class);
        Espera.hasta(() -> llegadas(ficha).size() > 0);
        // Opened through a line, the sheet shows only that line: all 8 rows are L1, against 12
        // when opened by name.
        assertEquals(8, cuenta(llegadas(ficha), "L1"));
        assertEquals(8, llegadas(ficha).size());
    }

    @Test
    public void elMapaMarcaLasParadasYAbreSuFicha() {
        InfoLineasParadasLista lista = (InfoLineasParadasLista) trayecto(R.id.menuInfoLineas, InfoLineas.class, InfoLineasParadasLista.class, 0, 0);
        // Called directly with a null view instead of through a button click.
        lista.irMapa(null);
        InfoLineasParadasMapa mapa = siguiente(lista, InfoLineasParadasMapa.class);
        // A one-element array lets the callback store the map, since a lambda cannot assign to a
        // local variable.
        GoogleMap[] google = new GoogleMap[1];
        ((SupportMapFragment) mapa.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> google[0] = m);
        Espera.hasta(() -> google[0] != null && google[0].getCamara() != null);
        List<Marker> marcadores = google[0].getMarcadores();
        // One marker per stop, in journey order: index 3 is the fourth stop, as in ApiTest's list.
        assertEquals(6, marcadores.size());
        assertEquals("Estación de Autobuses", marcadores.get(3).getTitle());
        // The southwest latitude equals Playa de Brazomar's latitude, 43.377, as asserted in
        // ApiTest.
        assertEquals(43.377, google[0].getCamara().limites.southwest.latitude, 1e-9);
        assertEquals(-3.2295, google[0].getCamara().limites.southwest.longitude, 1e-9);
        assertEquals(43.3885, google[0].getCamara().limites.northeast.latitude, 1e-9);

        // Tapping the info window opens that stop's sheet and records it as the selected stop.
        google[0].pulsarVentanaInfo(marcadores.get(3));
        FichaParada ficha = siguiente(mapa, FichaParada.class);
        assertEquals("Estación de Autobuses", ((VelezAplicacion) app).getParadaSeleccionada().getNombre());
        Espera.hasta(() -> llegadas(ficha).size() > 0);

        // Going back to the list closes the map screen and starts InfoLineasParadasLista.
        mapa.irLista(null);
        assertTrue(mapa.isFinishing());
        assertEquals(InfoLineasParadasLista.class.getName(), shadowOf(mapa).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void comoLlegarYStreetView() {
        FichaParada ficha = fichaPorNombre("Brazomar", 1);
        Parada parada = ((VelezAplicacion) app).getParadaSeleccionada();
        // The destination is written as "latitude,longitude".
        String destino = parada.getLatitud() + "," + parada.getLongitud();

        // With no permission and no known location, the URL carries only daddr.
        ficha.irComoLlegar(null);
        assertEquals("https://maps.google.com/maps?daddr=" + destino, shadowOf(ficha).getNextStartedActivity().getDataString());

        // The GPS provider reports 43.38,-3.22, which must appear as saddr ahead of daddr.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(43.38);
        aqui.setLongitude(-3.22);
        aqui.setTime(1);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, aqui);
        ficha.irComoLlegar(null);
        Intent ruta = shadowOf(ficha).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ruta.getAction());
        assertEquals("https://maps.google.com/maps?saddr=43.38,-3.22&daddr=" + destino, ruta.getDataString());

        ficha.irStreetView(null);
        // Only the prefix is checked; what follows the "&" is not compared.
        assertTrue(shadowOf(ficha).getNextStartedActivity().getDataString().startsWith("google.streetview:cbll=" + destino + "&"));
    }

    private static String mensaje(android.app.AlertDialog aviso) {
        // String.valueOf turns a null message into "null" instead of throwing.
        return String.valueOf(shadowOf(aviso).getMessage());
    }

    @Test
    public void fichaDeViajeSinLineaElegidaMuestraLasLlegadas() {
        TiemposViajeParadasLista paradas = (TiemposViajeParadasLista) trayecto(R.id.menuTiempoViaje, InfoLineas.class, TiemposViajeParadasLista.class, 0, 0);
        View parada = fila(lista(paradas, R.id.listatrayectos), 1);
        ((VelezAplicacion) app).setLineaSeleccionada(null); // as a search by stop name leaves it
        parada.performClick();
        TiemposViajeFichaParada ficha = siguiente(paradas, TiemposViajeFichaParada.class);
        Espera.hasta(() -> llegadas(ficha).size() > 0);
        assertEquals(12, llegadas(ficha).size());
        // With no line chosen, the icon text is empty, as the leading "|" shows.
        assertEquals("|1 min|Playa de Brazomar", llegadas(ficha).get(0));
    }

    /** The row of the trip list where the bus icon stands. */
    private static String paradaDelBus(TiemposViaje viaje) {
        // Only rows that are laid out are scanned, so the result is null until the list has been
        // drawn.
        ListView lista = (ListView) viaje.findViewById(R.id.listatrayectosBordo);
        for (int i = 0; i < lista.getChildCount(); i++) {
            View fila = lista.getChildAt(i);
            int icono = shadowOf(((ImageView) fila.findViewById(R.id.icono2)).getDrawable()).getCreatedFromResId();
            // A row is recognised by the drawable resource its icon was created from.
            if (icono == R.drawable.posicion_bushdpi) {
                return ((TextView) fila.findViewById(R.id.text)).getText().toString();
            }
        }
        return null;
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void tiempoDeViajeSigueAlBusHastaLaParadaElegida() {
        // At 21:00 the buses on this journey are shown as numbered trips.
        servidor.setReloj(reloj(HORA.withHour(21)));
        TiemposViajeParadasLista paradas = (TiemposViajeParadasLista) trayecto(R.id.menuTiempoViaje, InfoLineas.class, TiemposViajeParadasLista.class, 0, 0);
        fila(lista(paradas, R.id.listatrayectos), 1).performClick();
        TiemposViajeFichaParada ficha = siguiente(paradas, TiemposViajeFichaParada.class);
        Espera.hasta(() -> llegadas(ficha).size() > 0);
        List<String> buses = llegadas(ficha);
        for (int i = 0; i < buses.size(); i++) {
            // Icon texts are "Bus 1", "Bus 2" and so on, in row order.
            assertTrue(buses.toString(), buses.get(i).startsWith("Bus " + (i + 1) + "|"));
        }
        // The row index of the first bus that reaches Playa de Ostende in 8 minutes.
        int elegido = buses.indexOf(buses.stream().filter(f -> f.endsWith("|8 min|Playa de Ostende")).findFirst().get());
        ListView lista = ((PullToRefreshListView) ficha.findViewById(R.id.estimacionesListview)).getRefreshableView();
        fila(lista, elegido).performClick();

        TiemposViajeParadaFinal finales = siguiente(ficha, TiemposViajeParadaFinal.class);
        ListView paradasFinales = lista(finales, R.id.listatrayectos);
        // The final stops offered number 4, and index 3, the last, is chosen.
        assertEquals(4, paradasFinales.getAdapter().getCount());
        fila(paradasFinales, 3).performClick();
        TiemposViaje viaje = siguiente(finales, TiemposViaje.class);
        // At 21:00 the trip takes 19 min, so arrival is at 21:19; the bus is at Plaza del
        // Ayuntamiento with 5 stops to go.
        Espera.hasta(() -> "19 min".equals(texto(viaje, R.id.tiempoRestante)) && paradaDelBus(viaje) != null);
        assertEquals("Plaza del Ayuntamiento", paradaDelBus(viaje));
        assertEquals("5", texto(viaje, R.id.paradasRestantes));

        // At 21:12, 21:19 − 21:12 = 7 min remain; advancing the looper five minutes fires the
        // scheduled refresh.
        servidor.setReloj(reloj(HORA.withHour(21).withMinute(12)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        Espera.hasta(() -> "7 min".equals(texto(viaje, R.id.tiempoRestante)) && "Estación de Autobuses".equals(paradaDelBus(viaje)));
        // The bus has moved from stop index 1 to index 3 of the line, so 2 fewer stops remain: 5
        // becomes 3.
        assertEquals("3", texto(viaje, R.id.paradasRestantes));

        // 21:30 is past the 21:19 arrival, but with port 1 as the base the next refresh is
        // expected to fail.
        servidor.setReloj(reloj(HORA.withHour(21).withMinute(30)));
        BratevioUtils.setPreferencias("urlBase", "http://127.0.0.1:1/", app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(app.getString(R.string.imposibleConectar), mensaje(aviso()));
        BratevioUtils.setPreferencias("urlBase", servidor.getUrlBase(), app);

        // With the base restored, a later refresh must report the trip as finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        String finalizado = app.getString(R.string.viaje_finalizado);
        Espera.hasta(() -> finalizado.equals(mensaje(aviso())));
        // Exactly one "trip finished" notice may have been shown, not one per refresh.
        assertEquals(1, ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof android.app.AlertDialog && finalizado.equals(mensaje((android.app.AlertDialog) d))).count());
        android.app.AlertDialog fin = aviso();
        // Accepting the notice goes back to Principal.
        fin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Principal.class.getName(), shadowOf(viaje).getNextStartedActivity().getComponent().getClassName());
    }
}
