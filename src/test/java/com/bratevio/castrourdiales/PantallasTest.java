/*
 * Covers the screens that need no server. The first test opens each section from Principal and
 * checks which screen and which pantalla_origen tag each button sets. The next checks the fare
 * texts. Two tests take BuzonSugerencias and ServicioDemanda through their validation and e-mail
 * sending, and the last checks that both forms link to the privacy policy page. Screens are never
 * actually opened; each button's started intent is inspected instead.
 */
package com.bratevio.castrourdiales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bratevio.castrourdiales.infolineas.InfoLineas;
import com.bratevio.castrourdiales.tiemposllegada.TiemposLlegadaBuscarParada;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PantallasTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void abre(Activity principal, int boton, Class<?> pantalla, String origen) {
        ((VelezAplicacion) app).pantalla_origen = "x";
        // Clicking the button starts the next screen's intent without opening it, and that intent
        // is checked below.
        principal.findViewById(boton).performClick();
        Intent siguiente = shadowOf(principal).getNextStartedActivity();
        assertEquals(pantalla.getName(), siguiente.getComponent().getClassName());
        assertEquals(origen, ((VelezAplicacion) app).pantalla_origen);
    }

    @Test
    public void principalAbreCadaSeccion() {
        Principal principal = Robolectric.setupActivity(Principal.class);
        // Both menuInfoLineas and menuTiempoViaje open InfoLineas; only the tag, "" or "viaje",
        // tells them apart.
        abre(principal, R.id.menuInfoLineas, InfoLineas.class, "");
        abre(principal, R.id.menuTiemposLlegada, TiemposLlegadaBuscarParada.class, "tiempos");
        abre(principal, R.id.menuTiempoViaje, InfoLineas.class, "viaje");
        // The three buttons from Tarifas onward must leave the tag empty.
        abre(principal, R.id.menuTarifas, Tarifas.class, "");
        abre(principal, R.id.menuBuzon, BuzonSugerencias.class, "");
        abre(principal, R.id.menuServicioDemanda, ServicioDemanda.class, "");
    }

    @Test
    public void tarifasMuestraLasCuatroTarifas() {
        Tarifas tarifas = Robolectric.setupActivity(Tarifas.class);
        // The two arrays pair up by index: each price view must show the string resource at the
        // same position.
        int[] precios = {R.id.precioOrdinario, R.id.precioSocial, R.id.precioViajes, R.id.precioEscolar};
        int[] textos = {R.string.precio_ordinario, R.string.precio_bono_social, R.string.precio_bono_viajes, R.string.precio_billete_escolar};
        for (int i = 0; i < precios.length; i++) {
            assertEquals(app.getString(textos[i]), ((TextView) tarifas.findViewById(precios[i])).getText().toString());
        }
        // The school-ticket title is checked separately because it is not one of the four prices.
        assertEquals(app.getString(R.string.billete_billete_escolar), ((TextView) tarifas.findViewById(R.id.tituloEscolar)).getText().toString());
    }

    /**
     * The form validation errors are read from the title of the latest dialog, not from its
     * message.
     */
    private String tituloDelUltimoAviso() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(d).getTitle().toString();
    }

    private void escribe(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    /** Empty suggestion, then unticked privacy box, then the e-mail chooser; returns the e-mail intent. */
    private Intent envia(Activity form, int campoSugerencia, int errorVacio) {
        // Granted first, so the outcomes below depend only on the form's own checks.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Step one: with an empty suggestion field, sending must raise the form's own empty-field
        // error.
        form.findViewById(R.id.enviar).performClick();
        assertEquals(app.getString(errorVacio), tituloDelUltimoAviso());

        escribe(form, campoSugerencia, "Más frecuencia en la L1");
        // Step two: with text present but the privacy box unticked, sending raises
        // aceptar_terminos.
        form.findViewById(R.id.enviar).performClick();
        assertEquals(app.getString(R.string.aceptar_terminos), tituloDelUltimoAviso());
        // No activity may start while the terms are not accepted.
        assertTrue(shadowOf(form).getNextStartedActivity() == null);

        ((CheckBox) form.findViewById(R.id.checkbox_privacidad)).setChecked(true);
        form.findViewById(R.id.enviar).performClick();
        // Sending finishes the form, and the test waits for that before reading the started
        // intent.
        Espera.hasta(form::isFinishing);
        Intent selector = shadowOf(form).getNextStartedActivity();
        // The e-mail intent is wrapped in a chooser and read back from its EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        Intent correo = selector.getParcelableExtra(Intent.EXTRA_INTENT);
        // ACTION_SEND_MULTIPLE lets the same intent carry attachments as a list of stream Uris.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, correo.getAction());
        assertEquals("text/plain", correo.getType());
        return correo;
    }

    @Test
    public void buzonSugerenciasValidaYEnviaPorCorreo() {
        BuzonSugerencias buzon = Robolectric.setupActivity(BuzonSugerencias.class);
        // Name, phone and e-mail are filled in so that each can later be found in the e-mail body.
        escribe(buzon, R.id.textViewNombre, "Ana Pérez");
        escribe(buzon, R.id.textViewPlus3, "600111222");
        escribe(buzon, R.id.textViewPlus4, "ana@correo.example");
        // A camera activity answering IMAGE_CAPTURE in the DEFAULT category is registered, so the
        // camera button has an activity to resolve to.
        ComponentName camara = new ComponentName("com.camara.example", "com.camara.example.Camara");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camara);
        IntentFilter hacerFoto = new IntentFilter("android.media.action.IMAGE_CAPTURE");
        hacerFoto.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camara, hacerFoto);
        // Granted again before the camera button is used.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        buzon.findViewById(R.id.camara).performClick();
        // A 4×4 bitmap in the "data" extra is returned as the camera result.
        Intent foto = new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // The result is delivered for the intent the camera button started.
        shadowOf(buzon).receiveResult(shadowOf(buzon).getNextStartedActivity(), Activity.RESULT_OK, foto);
        Intent correo = envia(buzon, R.id.textViewsugerencia, R.string.errorbuzon);
        // The one photo taken becomes the one attachment.
        assertEquals(1, correo.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        // The first recipient must be the suggestions address.
        assertEquals("buzon@correo.example", correo.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The subject must come from the suggestions subject string.
        assertEquals(app.getString(R.string.email_asunto_sugerencias), correo.getStringExtra(Intent.EXTRA_SUBJECT));
        String texto = correo.getStringExtra(Intent.EXTRA_TEXT);
        // Each field typed into the form must appear somewhere in the body; the failure message
        // shows the whole body.
        for (String dato : new String[]{"Ana Pérez", "600111222", "Más frecuencia en la L1", "ana@correo.example"}) {
            assertTrue(texto, texto.contains(dato));
        }
    }

    @Test
    public void servicioDemandaValidaYEnviaPorCorreo() {
        ServicioDemanda demanda = Robolectric.setupActivity(ServicioDemanda.class);
        escribe(demanda, R.id.editTextTelefono, "600333444");
        escribe(demanda, R.id.editTextUbicacion, "Plaza del Ayuntamiento");
        // This form takes no photo, so only the recipient, subject and body are checked, not
        // attachments.
        Intent correo = envia(demanda, R.id.textViewsugerencia2, R.string.errorbuzon2);
        // The first recipient must be the on-demand service address.
        assertEquals("demanda@transporte.example", correo.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(app.getString(R.string.email_asunto_demanda), correo.getStringExtra(Intent.EXTRA_SUBJECT));
        String texto = correo.getStringExtra(Intent.EXTRA_TEXT);
        for (String dato : new String[]{"600333444", "Plaza del Ayuntamiento", "Más frecuencia en la L1"}) {
            assertTrue(texto, texto.contains(dato));
        }
    }

    @Test
    public void enlaceDePrivacidadAbreLaPolitica() throws Exception {
        // Both forms must open WebViewPDF from the same text_privacidad link.
        for (Class<? extends Activity> form : new Class[]{BuzonSugerencias.class, ServicioDemanda.class}) {
            Activity a = Robolectric.setupActivity(form);
            a.findViewById(R.id.text_privacidad).performClick();
            Intent intent = shadowOf(a).getNextStartedActivity();
            assertEquals(WebViewPDF.class.getName(), intent.getComponent().getClassName());
        }
        WebViewPDF pdf = Robolectric.setupActivity(WebViewPDF.class);
        // The WebView is looked up as the first child of the content view.
        WebView web = (WebView) ((ViewGroup) pdf.findViewById(android.R.id.content)).getChildAt(0);
        // The page is loaded from the app's assets, not from the network.
        assertEquals("file:///android_asset/politica_privacidad.html", shadowOf(web).getLastLoadedUrl());
        String pagina = new String(app.getAssets().open("politica_privacidad.html").readAllBytes(), "UTF-8");
        // The policy must mention phone, photograph and e-mail, the data these forms collect.
        assertTrue(pagina.contains("teléfono") && pagina.contains("fotografía") && pagina.contains("correo electrónico"));
    }
}
