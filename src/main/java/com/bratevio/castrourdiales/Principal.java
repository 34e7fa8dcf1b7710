/*
 * Sets the principal layout with a custom header as its action bar, then signs in at once.
 * autenticar posts the credentials to "authenticate" through LlamadaPost. A reply whose errorId is
 * 0 has its sessionKey stored in the "VELEZ" preferences through BratevioUtils; any other reply
 * shows an alert built from the aviso and imposibleConectar strings. Each ir method opens another
 * screen through abrir, which first records an origin tag on the shared VelezAplicacion object.
 * InfoLineas is reached from two entries that differ only in that tag.
 */
package com.bratevio.castrourdiales;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;

import com.bratevio.castrourdiales.clases.AsyncListener;
import com.bratevio.castrourdiales.clases.LlamadaPost;
import com.bratevio.castrourdiales.infolineas.InfoLineas;
import com.bratevio.castrourdiales.tiemposllegada.TiemposLlegadaBuscarParada;

import org.json.JSONObject;

public class Principal extends AppCompatActivity {

    VelezAplicacion aplicacion;
    Resources r;
    LlamadaPost llamadapost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.principal);
        aplicacion = (VelezAplicacion) getApplication();
        r = getResources();
        getSupportActionBar().setTitle("");
        ActionBar actionBar = getSupportActionBar();
        View actionBarView = getLayoutInflater().inflate(R.layout.cabecera_principal2, null);
        actionBar.setCustomView(actionBarView);
        // setDisplayOptions replaces every display bit with DISPLAY_SHOW_CUSTOM alone, so the
        // title, home and logo are hidden and only the inflated header shows.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowTitleEnabled(false);
        autenticar();
    }

    // Cada llamada al API envia la clave de sesion que se obtiene aqui
    public void autenticar() {
        try {
            byte[] pwd = "YOUR_PASSWORD".getBytes("UTF-8");
            // Base64.DEFAULT breaks its output with newlines; stripping them keeps the encoded
            // password a single unbroken string in the JSON body.
            String base64 = Base64.encodeToString(pwd, Base64.DEFAULT).replace("\n", "").replace("\r", "");
            JSONObject params = new JSONObject();
            params.put("username", "YOUR_USERNAME");
            params.put("password", base64);
            params.put("domain", 14);
            llamadapost = new LlamadaPost("authenticate", params.toString(), 10000, true, r.getString(R.string.cargando), null, null, Principal.this);
            llamadapost.execute("");
            llamadapost.completionCode = new AsyncListener() {
                @Override
                public void onComplete() {
                    // Every failure reaches the alert below. A reply that is not JSON, or that
                    // lacks errorId or sessionKey, throws into the catch, and a nonzero errorId
                    // skips the if.
                    String resultado = llamadapost.getResultado();
                    if (llamadapost.isLoading()) {
                        llamadapost.quitarProgressDialog();
                    }
                    try {
                        JSONObject jsonRespuesta = new JSONObject(resultado);
                        if (jsonRespuesta.getInt("errorId") == 0) {
                            BratevioUtils.setPreferencias("sessionKey", jsonRespuesta.getString("sessionKey"), Principal.this);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    aplicacion.alert2(r.getString(R.string.aviso), r.getString(R.string.imposibleConectar), Principal.this);
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The tag stays on the application object after this activity finishes. For example,
     * irTiempoViaje opens InfoLineas with "viaje", while irInfoLineas opens it with an empty tag.
     */
    private void abrir(Class<?> pantalla, String origen) {
        aplicacion.pantalla_origen = origen;
        startActivity(new Intent(this, pantalla));
    }

    public void irInfoLineas(View v) {
        abrir(InfoLineas.class, "");
    }

    public void irTiemposLlegada(View v) {
        abrir(TiemposLlegadaBuscarParada.class, "tiempos");
    }

    public void irTiempoViaje(View v) {
        abrir(InfoLineas.class, "viaje");
    }

    public void irTarifas(View v) {
        abrir(Tarifas.class, "");
    }

    public void irBuzonSugerencias(View v) {
        abrir(BuzonSugerencias.class, "");
    }

    public void irServicioDemanda(View v) {
        abrir(ServicioDemanda.class, "");
    }
}
