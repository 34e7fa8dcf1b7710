/*
 * Starts the API replacement and stores its base URL under "urlBase" before creating Principal,
 * because Principal's onCreate sends the authenticate request at once. The wait then polls the
 * shared "VELEZ" preferences, where only Principal's success path writes "sessionKey". Once the
 * key is there, the window's root view is walked for its text and drawn into a bitmap, and the
 * server is stopped last.
 */
package com.bratevio.castrourdiales;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.ZoneId;

import servidorapi.ServidorApi;

/**
 * The start (README): runs the API replacement from stubs/ on 127.0.0.1, points the app at it,
 * launches the launcher screen Principal under Robolectric, waits for its sign-in, prints what
 * the screen shows and saves it as target/principal.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

    @Test
    public void arrancar() throws Exception {
        ServidorApi servidor = new ServidorApi(Paths.get("stubs/servidorapi/red_castro_urdiales.json"),
                Clock.system(ZoneId.of("Europe/Madrid")), 0);
        Application app = RuntimeEnvironment.getApplication();
        BratevioUtils.setPreferencias("urlBase", servidor.getUrlBase(), app);
        System.out.println("API replacement at " + servidor.getUrlBase());

        Principal principal = Robolectric.setupActivity(Principal.class);
        // After a failed sign-in the key stays empty, so this condition never turns true.
        Espera.hasta(() -> !BratevioUtils.getPreferencias("sessionKey", "", app).isEmpty());
        System.out.println("Signed in, session key " + BratevioUtils.getPreferencias("sessionKey", "", app));

        View raiz = principal.getWindow().getDecorView().getRootView();
        System.out.println("Principal shows:");
        imprimir(raiz);
        // createBitmap rejects a zero width or height, so this step relies on setupActivity having
        // laid out the decor view; NATIVE graphics mode makes draw render real pixels.
        Bitmap imagen = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(imagen));
        try (FileOutputStream png = new FileOutputStream("target/principal.png")) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Screenshot: target/principal.png");
        servidor.parar();
    }

    /**
     * Walks the tree depth-first, parents before children. isShown is false if this view or any
     * ancestor is not visible, and buttons are TextViews, so their labels print too.
     */
    private static void imprimir(View vista) {
        if (vista instanceof TextView && vista.isShown()) {
            System.out.println("  " + ((TextView) vista).getText());
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                imprimir(((ViewGroup) vista).getChildAt(i));
            }
        }
    }
}
