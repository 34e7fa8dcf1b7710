/*
 * Drives the app against a local server started fresh for each test by ConServidor, which points
 * the urlBase preference at it. The tests cover sign-in, browsing from lines to journeys to stops
 * to the timetable, recovery from an unreachable server through the retry button, and an unknown
 * session key. Each screen is reached through the intent the previous one started, and list
 * contents are read only after the background calls have filled the adapters.
 */
package com.bratevio.castrourdiales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bratevio.castrourdiales.clases.Linea;
import com.bratevio.castrourdiales.clases.Parada;
import com.bratevio.castrourdiales.infolineas.InfoLineas;
import com.bratevio.castrourdiales.infolineas.InfoLineasParadasLista;
import com.bratevio.castrourdiales.infolineas.InfoLineasTrayectos;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;

public class ApiTest extends ConServidor {

    @Test
    public void elArranqueIniciaSesionYGuardaLaClave() {
        iniciarSesion();
        // iniciarSesion only waits for a non-empty key; this also requires the stored key to be
        // exactly 36 characters long.
        assertEquals(36, sesion().length());
        AlertDialog ultimo = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog must be the loading one and already closed, so the loading indicator
        // does not outlive sign-in.
        assertTrue(ultimo instanceof ProgressDialog && !ultimo.isShowing());
    }

    @Test
    public void lineasTrayectosParadasYHorario() {
        iniciarSesion();
        InfoLineas lineas = Robolectric.setupActivity(InfoLineas.class);
        ListView listaLineas = lista(lineas, R.id.listaLineas);
        // The three lines come from the server's network data, in this adapter order.
        assertEquals(3, listaLineas.getAdapter().getCount());
        String[] nombres = {"Línea 1 Brazomar - Ostende", "Línea 2 Sámano - Santa Catalina", "Línea 3 Mioño - Hospital"};
        for (int i = 0; i < 3; i++) {
            assertEquals(nombres[i], ((Linea) listaLineas.getAdapter().getItem(i)).getNombre());
        }

        // fila asks the adapter for the row view, so the click reaches a listener that the adapter
        // attached to the row itself.
        fila(listaLineas, 0).performClick();
        InfoLineasTrayectos trayectos = siguiente(lineas, InfoLineasTrayectos.class);
        ListView listaTrayectos = lista(trayectos, R.id.listatrayectos);
        assertEquals(2, listaTrayectos.getAdapter().getCount());

        fila(listaTrayectos, 0).performClick();
        InfoLineasParadasLista paradas = siguiente(trayectos, InfoLineasParadasLista.class);
        // The stop screen reuses the listatrayectos id for its list.
        ListAdapter listaParadas = lista(paradas, R.id.listatrayectos).getAdapter();
        String[] enOrden = {"Playa de Brazomar", "Plaza del Ayuntamiento", "Parque Amestoy", "Estación de Autobuses", "Paseo Ocharan Mazas", "Playa de Ostende"};
        assertEquals(enOrden.length, listaParadas.getCount());
        for (int i = 0; i < enOrden.length; i++) {
            assertEquals(enOrden[i], ((Parada) listaParadas.getItem(i)).getNombre());
        }
        Parada brazomar = (Parada) listaParadas.getItem(0);
        assertEquals(43.377, brazomar.getLatitud(), 1e-9);
        assertEquals(-3.213, brazomar.getLongitud(), 1e-9);

        paradas.findViewById(R.id.horarios).performClick();
        ListAdapter horas = aviso().getListView().getAdapter();
        // The departures run every 30 minutes: 07:05, 07:35, 08:05 at index 2, and so on, until
        // index 28 is 07:05 plus 28 × 30 min = 21:05, which gives 29 entries.
        assertEquals(29, horas.getCount());
        assertEquals("07:05", horas.getItem(0).toString());
        assertEquals("08:05", horas.getItem(2).toString());
        assertEquals("21:05", horas.getItem(28).toString());
    }

    @Test
    public void respuestaVaciaOfreceReintentarQueVuelveAEntrarYCarga() throws Exception {
        // Binding port 0 gets a free port, and closing the socket at once leaves a port where
        // connections are refused.
        int cerrado;
        try (ServerSocket libre = new ServerSocket(0)) {
            cerrado = libre.getLocalPort();
        }
        BratevioUtils.setPreferencias("urlBase", "http://127.0.0.1:" + cerrado + "/", app);
        InfoLineas lineas = Robolectric.setupActivity(InfoLineas.class);
        AlertDialog aviso = aviso();
        // The failed first call must end in the imposibleConectar notice, not in an empty list.
        assertEquals(app.getString(R.string.imposibleConectar), shadowOf(aviso).getMessage().toString());

        // Switched back before retrying, so the calls the retry creates reach the running server.
        BratevioUtils.setPreferencias("urlBase", servidor.getUrlBase(), app);
        aviso.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(3, lista(lineas, R.id.listaLineas).getAdapter().getCount());
        // The retry has to repeat sign-in as well, since no key was stored while the server was
        // unreachable.
        assertFalse(sesion().isEmpty());
    }

    @Test
    public void unaClaveDeSesionDesconocidaAcabaEnImposibleConectar() {
        BratevioUtils.setPreferencias("sessionKey", "caducada", app);
        InfoLineas lineas = Robolectric.setupActivity(InfoLineas.class);
        assertEquals(app.getString(R.string.imposibleConectar), shadowOf(aviso()).getMessage().toString());
        // On an unknown key, no adapter is set at all, so the check is for null rather than for
        // zero rows.
        assertTrue(((ListView) lineas.findViewById(R.id.listaLineas)).getAdapter() == null);
    }
}
