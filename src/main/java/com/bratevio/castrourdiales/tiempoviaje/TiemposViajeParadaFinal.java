/*
 * Lets the user pick the last stop of a journey. It reads the selected line, trayecto and stop
 * from the shared VelezAplicacion object, which must already hold them. It colors the header with
 * the line's colors and lists only the trayecto's stops after the selected one. Tapping a row
 * stores that stop as the final one on the same object and opens TiemposViaje.
 */
package com.bratevio.castrourdiales.tiempoviaje;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bratevio.castrourdiales.R;
import com.bratevio.castrourdiales.TextViewPlus;
import com.bratevio.castrourdiales.VelezAplicacion;
import com.bratevio.castrourdiales.clases.Parada;

import java.util.ArrayList;

/** Eleccion de la parada final del viaje: las paradas del trayecto tras la seleccionada. */
public class TiemposViajeParadaFinal extends AppCompatActivity {

    VelezAplicacion aplicacion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tiemposviaje_paradas_lista);
        aplicacion = (VelezAplicacion) getApplication();

        getSupportActionBar().setTitle("");
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(getLayoutInflater().inflate(R.layout.cabecera_principal2, null));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        LinearLayout ic_layout = (LinearLayout) findViewById(R.id.icono);
        ic_layout.addView(aplicacion.generarIconoLinea(aplicacion.getLineaSeleccionada().getLabel(), aplicacion.getLineaSeleccionada().getColor(), "#ffffff", aplicacion.resize(70), aplicacion.getLineaSeleccionada().getTipo(), 60));
        TextViewPlus nombreLinea = (TextViewPlus) findViewById(R.id.texto);
        nombreLinea.setText(aplicacion.getTrayectoSeleccionado().getNombre());
        // Color.parseColor throws IllegalArgumentException on a string it cannot read, so the
        // line's font and background colors must be in a form such as "#RRGGBB".
        nombreLinea.setTextColor(Color.parseColor(aplicacion.getLineaSeleccionada().getFontColor()));
        findViewById(R.id.titulolinea).setBackgroundColor(Color.parseColor(aplicacion.getLineaSeleccionada().getColor()));

        ArrayList<Parada> paradas = aplicacion.getTrayectoSeleccionado().getParadas();
        // For stops [A, B, C, D] with B selected, indexOf gives 1 and the list is [C, D]. A
        // selected last stop gives an empty list, and a stop that is not found gives -1 + 1 = 0,
        // so the whole trayecto shows. indexOf uses equals and takes the first match. The copy
        // keeps the adapter from working on a view of the trayecto's own list.
        ArrayList<Parada> siguientes = new ArrayList<Parada>(paradas.subList(paradas.indexOf(aplicacion.getParadaSeleccionada()) + 1, paradas.size()));
        ListView myList = (ListView) findViewById(R.id.listatrayectos);
        myList.setAdapter(new CustomAdapter(this, siguientes));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up behaves like Back and returns to the previous screen; super still runs, and its
        // result is returned.
        if (item.getItemId() == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    private class CustomAdapter extends ArrayAdapter<Parada> {

        CustomAdapter(Context context, ArrayList<Parada> items) {
            super(context, R.layout.custom_row_info_paradas, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.custom_row_info_paradas, null);
            final Parada o = getItem(position);
            TextView nombre = (TextView) view.findViewById(R.id.text);
            nombre.setText(o.getNombre());
            nombre.setTextColor(Color.BLACK);
            ImageView icono = (ImageView) view.findViewById(R.id.icono2);
            // Only the bottom row gets the line-end icon: with three stops, position 2 equals
            // getCount() - 1. Every icon's background uses the line color.
            icono.setImageResource(position == getCount() - 1 ? R.drawable.linefin : R.drawable.linemedio);
            icono.setBackgroundColor(Color.parseColor(aplicacion.getLineaSeleccionada().getColor()));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // o is final, so each row's listener keeps its own stop; the stop is stored
                    // before TiemposViaje starts.
                    aplicacion.setParadaFinalSeleccionada(o);
                    startActivity(new Intent(TiemposViajeParadaFinal.this, TiemposViaje.class));
                }
            });
            return view;
        }
    }
}
