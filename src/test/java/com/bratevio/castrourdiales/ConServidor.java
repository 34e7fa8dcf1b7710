package com.bratevio.castrourdiales;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Paths;
import java.time.Clock;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import servidorapi.ServidorApi;

/** Runs each test against the API replacement, its clock at {@link #HORA}, the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ConServidor {
    /**
     * Every expected minute count and schedule position in the tests comes from this fixed
     * instant. Changing it changes those expectations.
     */
    protected static final ZonedDateTime HORA = ZonedDateTime.of(2026, 12, 10, 8, 0, 0, 0, ZoneId.of("Europe/Madrid"));

    protected final Application app = RuntimeEnvironment.getApplication();
    protected ServidorApi servidor;

    @Before
    public void arrancarServidor() throws Exception {
        // Port 0 lets the stub pick a free port, and getUrlBase() reports the port it got.
        servidor = new ServidorApi(Paths.get("stubs/servidorapi/red_castro_urdiales.json"), reloj(HORA), 0);
        // This is set before any screen is created, so every LlamadaPost in the test points at the
        // stub.
        BratevioUtils.setPreferencias("urlBase", servidor.getUrlBase(), app);
    }

    @After
    public void pararServidor() {
        // The stub is stopped after each test so its port and threads do not carry into the next
        // one.
        servidor.parar();
    }

    protected static Clock reloj(ZonedDateTime hora) {
        return Clock.fixed(hora.toInstant(), hora.getZone());
    }

    protected String sesion() {
        return BratevioUtils.getPreferencias("sessionKey", "", app);
    }

    /** The start: Principal signs in. */
    protected Principal iniciarSesion() {
        Principal principal = Robolectric.setupActivity(Principal.class);
        // Sign-in runs on an AsyncTask thread, and an empty key means it has not finished yet.
        Espera.hasta(() -> !sesion().isEmpty());
        return principal;
    }

    /** The screen that {@code desde} started last, created from its intent. */
    protected static <T extends Activity> T siguiente(Activity desde, Class<T> pantalla) {
        Intent intent = shadowOf(desde).getNextStartedActivity();
        // The target class is checked first, so a wrong navigation fails here and not as a cast
        // error later.
        assertEquals(pantalla.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(pantalla, intent).setup().get();
    }

    /** The list once its adapter is set and holds rows. */
    protected static ListView lista(Activity a, int id) {
        Espera.hasta(() -> {
            ListView l = (ListView) a.findViewById(id);
            // The wait needs at least one row, not just an adapter. A list that stays empty fails
            // after the wait limit.
            return l.getAdapter() != null && l.getAdapter().getCount() > 0;
        });
        return (ListView) a.findViewById(id);
    }

    /** Row {@code posicion} as the list's adapter draws it. */
    protected static View fila(ListView lista, int posicion) {
        // With a null convertView, the adapter builds a new row that is not attached to the list.
        // Clicks on it run the listeners the adapter set.
        return lista.getAdapter().getView(posicion, null, lista);
    }

    /** The notice shown last (not a "loading" one), once it shows. */
    protected static AlertDialog aviso() {
        Espera.hasta(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog is a subclass of AlertDialog, so loading dialogs are excluded here
            // explicitly.
            return d != null && !(d instanceof ProgressDialog) && d.isShowing();
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
