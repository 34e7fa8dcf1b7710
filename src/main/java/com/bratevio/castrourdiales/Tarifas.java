/*
 * Shows a fare screen with four entries (ordinary, social pass, travel pass and school ticket),
 * each with a bold title, a price and a description taken from string resources. It also replaces
 * the action bar content with a custom header and makes the up arrow behave like the back key.
 */
package com.bratevio.castrourdiales;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class Tarifas extends AppCompatActivity {
    private static final String TAG = "Tarifas";
    private VelezAplicacion aplicacion;
    private Resources r;
    public int textSizeBillete = 35;
    public int textSizeTexto = 20;
    public int textSizePrecio = 35;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, otherwise those lookups
        // return null and the first setText throws.
        setContentView(R.layout.tarifas3);

        /** Activamos ActionBar */
        getSupportActionBar().setTitle("");
        // getSupportActionBar returns null when the activity theme has no action bar, so this
        // screen needs a theme that provides one.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        ActionBar actionBar = getSupportActionBar();
        // Inflated with no parent, so the header's root layout params are not resolved against any
        // container here; the action bar uses it as its custom view.
        View actionBarView = getLayoutInflater().inflate(R.layout.cabecera_principal2, null);

        actionBar.setCustomView(actionBarView);

        // setDisplayOptions overwrites every display flag, including the home-as-up set earlier,
        // leaving only the custom view enabled; the calls after it must come after it to turn
        // logo, home and up back on with the title kept hidden.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        TextView tituloOrdinario=(TextView)findViewById(R.id.tituloOrdinario);
        TextView precioOrdinario=(TextView)findViewById(R.id.precioOrdinario);
        TextView textoOrdinario=(TextView)findViewById(R.id.textOrdinario);

        TextView tituloSocial=(TextView)findViewById(R.id.tituloSocial);
        TextView precioSocial=(TextView)findViewById(R.id.precioSocial);
        TextView textoSocial=(TextView)findViewById(R.id.textSocial);

        TextView tituloViajes=(TextView)findViewById(R.id.tituloViajes);
        TextView precioViajes=(TextView)findViewById(R.id.precioViajes);
        TextView textoViajes=(TextView)findViewById(R.id.textViajes);

        TextView tituloEscolar=(TextView)findViewById(R.id.tituloEscolar);
        TextView precioEscolar=(TextView)findViewById(R.id.precioEscolar);
        TextView textoEscolar=(TextView)findViewById(R.id.textEscolar);

        // Resources are fetched in a different order than the views are filled, but each view gets
        // its own matching string, for example the social title view takes billete_bono_social.
        String billete_ordinario = getResources().getString(R.string.billete_ordinario);
        String precio_ordinario = getResources().getString(R.string.precio_ordinario);
        String texto_ordinario = getResources().getString(R.string.texto_ordinario);
        String billete_bono_viajes = getResources().getString(R.string.billete_bono_viajes);
        String precio_bono_viajes = getResources().getString(R.string.precio_bono_viajes);
        String texto_bono_viajes = getResources().getString(R.string.texto_bono_viajes);
        String billete_bono_social = getResources().getString(R.string.billete_bono_social);
        String precio_bono_social = getResources().getString(R.string.precio_bono_social);
        String texto_bono_social = getResources().getString(R.string.texto_bono_social);
        String billete_escolar = getResources().getString(R.string.billete_billete_escolar);
        String precio_billete_escolar = getResources().getString(R.string.precio_billete_escolar);
        String texto_billete_escolar = getResources().getString(R.string.texto_billete_escolar);

        tituloOrdinario.setText(billete_ordinario);
        // A null family with BOLD picks the default typeface in its bold style; only the titles
        // are bolded, prices and descriptions keep the layout's style.
        tituloOrdinario.setTypeface(null, Typeface.BOLD);
        precioOrdinario.setText(precio_ordinario);
        textoOrdinario.setText(texto_ordinario);

        tituloSocial.setText(billete_bono_social);
        tituloSocial.setTypeface(null, Typeface.BOLD);
        precioSocial.setText(precio_bono_social);
        textoSocial.setText(texto_bono_social);

        tituloViajes.setText(billete_bono_viajes);
        tituloViajes.setTypeface(null, Typeface.BOLD);
        precioViajes.setText(precio_bono_viajes);
        textoViajes.setText(texto_bono_viajes);

        tituloEscolar.setText(billete_escolar);
        tituloEscolar.setTypeface(null, Typeface.BOLD);
        precioEscolar.setText(precio_billete_escolar);
        textoEscolar.setText(texto_billete_escolar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow simply triggers back, which returns to the previous screen instead of a
        // declared parent; the call still falls through to super afterwards.
        if (item.getItemId() == android.R.id.home) onBackPressed();

        return super.onOptionsItemSelected(item);
    }
}
