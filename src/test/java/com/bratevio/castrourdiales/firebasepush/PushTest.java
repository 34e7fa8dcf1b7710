/*
 * Checks the app's two push services under Robolectric: a received message posts one notification
 * that opens Principal, and a refreshed token replaces the stored one only when the server accepts
 * it. Both tests use app and servidor from ConServidor; the second also changes the shared
 * FirebaseInstanceId token and restores it.
 */
package com.bratevio.castrourdiales.firebasepush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.bratevio.castrourdiales.ConServidor;
import com.bratevio.castrourdiales.Espera;
import com.bratevio.castrourdiales.Principal;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.List;

public class PushTest extends ConServidor {

    @Test
    public void unMensajePublicaUnAvisoQueAbrePrincipal() {
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage("remitente", Collections.singletonMap("keyname", "Cambios en la L2 por obras")));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> avisos = shadowOf(nm).getAllNotifications();
        assertEquals(1, avisos.size());
        assertEquals("Castro Urdiales", avisos.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Cambios en la L2 por obras", avisos.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The last intent saved in the content PendingIntent is the activity a tap shows, which
        // must be Principal.
        Intent[] pila = shadowOf(avisos.get(0).contentIntent).getSavedIntents();
        assertEquals(Principal.class.getName(), pila[pila.length - 1].getComponent().getClassName());
    }

    private String tokenCambiado(String viejo) {
        SharedPreferences prefs = app.getSharedPreferences("Moventis", Context.MODE_PRIVATE);
        // commit, unlike apply, finishes the write before the service is created, so the refresh
        // starts from "viejo".
        prefs.edit().putString("token", viejo).commit();
        MyFirebaseInstanceIDService servicio = Robolectric.setupService(MyFirebaseInstanceIDService.class);
        servicio.onTokenRefresh();
        // Espera.hasta gets the condition that llamadapost has a result; the preference is read
        // only after that.
        Espera.hasta(() -> servicio.llamadapost.getResultado() != null);
        return prefs.getString("token", "");
    }

    @Test
    public void elCambioDeTokenSeGuardaSoloSiElServidorLoAcepta() {
        String nuevo = FirebaseInstanceId.getInstance().getToken();
        servidor.getTokens().add("viejo");
        assertEquals(nuevo, tokenCambiado("viejo"));
        assertTrue(servidor.getTokens().contains(nuevo));
        assertFalse(servidor.getTokens().contains("viejo"));

        // An empty token must leave the stored "viejo" in place.
        FirebaseInstanceId.getInstance().setToken("");
        try {
            assertEquals("viejo", tokenCambiado("viejo"));
        } finally {
            // Puts the random token back, since the FirebaseInstanceId singleton outlives this
            // test.
            FirebaseInstanceId.getInstance().setToken(nuevo);
        }
    }
}
