/*
 * Shows the stops of the journey currently selected in the shared VelezAplicacion object as a
 * list, under a header tinted with the selected line's colour, and offers that journey's departure
 * timetable in a popup. onCreate logs a screen event and builds the custom action bar and header.
 * It then calls cargarParadas to bind the stops and cargarhorario to wire the timetable area.
 * Tapping a stop stores it as the selected stop in the application object and opens FichaParada.
 * Tapping the timetable posts a request and lists the returned departure times in a dialog.
 */
package com.bratevio.castrourdiales.tiemposllegada;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bratevio.castrourdiales.BratevioUtils;
import com.bratevio.castrourdiales.R;
import com.bratevio.castrourdiales.TextViewPlus;
import com.bratevio.castrourdiales.VelezAplicacion;
import com.bratevio.castrourdiales.clases.AsyncListener;
import com.bratevio.castrourdiales.clases.LlamadaPost;
import com.bratevio.castrourdiales.clases.Parada;
import com.bratevio.castrourdiales.infolineas.InfoLineasParadasMapa;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TiemposLlegadaListaMapa extends AppCompatActivity {

    VelezAplicacion aplicacion;
    private static final String TAG = "TiemposLlegadaListaMapa";
    boolean errorConexion = false;
    /**
     * Replaced on every timetable tap; the completion callback reads its result through this field
     * rather than through a local.
     */
    LlamadaPost llamadapost;
    /**
     * Reused across timetable taps and cleared at the start of each one, so it only ever holds the
     * times from the latest response.
     */
    private ArrayList<String> listahorarios = new ArrayList<String>();
    String[] arrayTrayectos;
    AlertDialog alert;
    Resources r;

    /**
     * Items of the timetable dialog, rebuilt from listahorarios each time a response arrives.
     */
    CharSequence[] cs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // Any exception thrown while building the screen, for example from Color.parseColor on a
        // malformed colour string, falls to the catch below and restarts the application.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.tiemposllegadalistamapa);

            aplicacion = (VelezAplicacion) getApplication();
            r = getResources();
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, "TiemposLlegadaListaMapa");
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "TiemposLlegadaListaMapa");
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "trackScreen");

            aplicacion.getFirebase().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            Log.d("TiemposLlegadaListaMapa", "TiemposLlegadaListaMapa");
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

            ActionBar actionBar = getSupportActionBar();

            LayoutInflater inflater = getLayoutInflater();
            View actionBarView = inflater.inflate(R.layout.cabecera_principal2, null);
            actionBar.setCustomView(actionBarView);

            // setDisplayOptions replaces every display flag with DISPLAY_SHOW_CUSTOM alone, so the
            // calls after it switch logo, home and up back on explicitly.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);

            LinearLayout ic_layout = (LinearLayout) findViewById(R.id.icono);

            // The line badge is sized through aplicacion.resize and coloured with white text on
            // the line colour; it is added into the header container.
            TextView icono = aplicacion.generarIconoLinea(aplicacion.getLineaSeleccionada().getLabel(), aplicacion.getLineaSeleccionada().getColor(), "#ffffff", aplicacion.resize(70), aplicacion.getLineaSeleccionada().getTipo(), 60);
            ic_layout.addView(icono);

            TextViewPlus nombreLinea = (TextViewPlus) findViewById(R.id.texto);
            nombreLinea.setText(aplicacion.getTrayectoSeleccionado().getNombre());
            nombreLinea.setTextColor(Color.parseColor(aplicacion.getLineaSeleccionada().getFontColor()));

            LinearLayout contenedor = (LinearLayout) findViewById(R.id.contenedor);
            contenedor.setBackgroundColor(Color.parseColor(aplicacion.getLineaSeleccionada().getColor()));

            // Both calls look up views from the layout inflated above, so they must run after
            // setContentView.
            cargarParadas();
            cargarhorario();
        } catch (Exception e) {
            // Reassigned in case the failure happened before the earlier assignment, so reiniciar
            // can still be called.
            aplicacion = (VelezAplicacion) getApplication();
            aplicacion.reiniciar();
        }
    }

    public void cargarParadas() {
        Log.d("PARADAS", "PARADAS: " + aplicacion.getTrayectoSeleccionado().getParadas().size());
        // The adapter works directly on the journey's stop list; an empty list simply yields an
        // empty ListView.
        CustomAdapter adapter = new CustomAdapter(this, R.layout.custom_row_info_paradas, aplicacion.getTrayectoSeleccionado().getParadas());
        ListView myList = (ListView) findViewById(R.id.listatrayectos);
        myList.setAdapter(adapter);
    }

    /**
     * Finishes this screen and opens the map in its place; the no-animation flag together with
     * overridePendingTransition(0, 0) suppresses the transition animation.
     */
    public void irMapa(View v) {
        finish();
        Intent i = new Intent(this, InfoLineasParadasMapa.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        overridePendingTransition(0, 0);
        startActivityForResult(i, 1);
    }

    /**
     * The action bar home arrow behaves like the back button; the superclass handler is still
     * called for every item.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

//Adaptador de la lista, que utiliza un layout custom para mostrar las paradas (con su correspondiente listener)
    private class CustomAdapter extends ArrayAdapter<Parada> {

        /**
         * Kept so getView can compare a position against the last index when choosing the row
         * icon.
         */
        private ArrayList<Parada> items;
        private LayoutInflater inflater;


        public CustomAdapter(Context context, int textViewResourceId, ArrayList<Parada> items) {
            super(context, textViewResourceId, items);
            this.items = items;
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is not used, so nothing from a
            // previously shown stop carries over.
            View view = inflater.inflate(R.layout.custom_row_info_paradas, null);
            try {
                final Parada o = items.get(position);
                TextView nombre = (TextView)
                        view.findViewById(R.id.text);
                nombre.setText(o.getNombre());
                nombre.setTypeface(null, Typeface.NORMAL);
                LinearLayout fila = (LinearLayout) view.findViewById(R.id.fila);
                // Gives accessibility services the stop id and name together, e.g. id 12 and name
                // "Plaza" become "12 - Plaza".
                String contentDescription = o.getId()+" - "+o.getNombre();
                fila.setContentDescription(contentDescription);

                nombre.setTextColor(Color.parseColor("#000000"));
                // The row's view id is set to the stop id.
                view.setId(o.getId());
                ImageView icono = (ImageView) view.findViewById(R.id.icono2);
                // Chooses the start, end or middle line segment. With three stops, position 0 gets
                // lineini, 2 gets linefin and 1 gets linemedio. With a single stop, position 0
                // matches the first branch and shows lineini.
                if (position == 0) {
                    icono.setImageResource(R.drawable.lineini);
                } else if (position == items.size() - 1) {
                    icono.setImageResource(R.drawable.linefin);
                } else {
                    icono.setImageResource(R.drawable.linemedio);
                }
                // The segment drawable sits on a background filled with the line colour, so each
                // line's route is drawn in its own colour.
                icono.setBackgroundColor(Color.parseColor(aplicacion.getLineaSeleccionada().getColor()));


                nombre.setTextColor(Color.parseColor("#000000"));

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped stop is handed over through the shared application object;
                        // the intent for FichaParada carries no extras.
                        aplicacion.setParadaSeleccionada(o);

                        Intent intent = new Intent(TiemposLlegadaListaMapa.this, FichaParada.class);
                        startActivityForResult(intent, 0);

                    }
                });

            } catch (Exception e) {
                // A row that fails while being filled is still returned, possibly with missing
                // text or icon.
                e.printStackTrace();
            }
            return view;
        }
    }

    /**
     * Only attaches the click listener; the timetable request is sent again on every tap, not when
     * the screen loads.
     */
    public void cargarhorario() {
        LinearLayout horario = (LinearLayout) findViewById(R.id.horarios);
        horario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listahorarios.clear();
                try {
                    JSONObject params = new JSONObject();
                    // The request body carries the stored session key plus the ids of the selected
                    // line and journey.
                    params.put("sessionKey", BratevioUtils.getPreferencias("sessionKey", "", TiemposLlegadaListaMapa.this));
                    params.put("line", aplicacion.getLineaSeleccionada().getIdLinea());
                    params.put("journey", aplicacion.getTrayectoSeleccionado().getIdTrayecto());

                    Log.d("PARAMS", "PARAMS:" + params.toString());
                    llamadapost = new LlamadaPost("getJourneyTimeTable", params.toString(), 10000, true, getResources().getString(R.string.cargando), null, null, TiemposLlegadaListaMapa.this);
                    llamadapost.execute("");
                    llamadapost.completionCode = new AsyncListener() {
                        @Override
                        public void onComplete() {
                            String resultado = llamadapost.getResultado();
                            Log.d("RES", "RES:" + resultado);
                            // Removes the progress dialog shown during the call, if it is still
                            // visible.
                            if (llamadapost.isLoading()) {
                                llamadapost.quitarProgressDialog();
                            }

                            // A null or empty response shows nothing, and the cleared list stays
                            // empty.
                            if (resultado != null && !resultado.equals("")) {

                                try {
                                    JSONObject result = new JSONObject(resultado);
                                    if(result!=null) {
                                        JSONArray timetable = result.getJSONArray("timeTable");
                                        String cadena = "";
                                        if (timetable.length() > 0) {
                                            for (int i = 0; timetable.length() > i; i++) {

                                                JSONObject h = (JSONObject) timetable.get(i);
                                                // Each departure is split on the comma and rebuilt
                                                // as HH:MM. With "[7,5]", rs[0] is "[7", which is
                                                // shorter than 3 and becomes "0[7", then "07" once
                                                // the bracket is removed. rs[1] becomes "5", giving
                                                // "07:5". That is shorter than 5, so a zero is
                                                // inserted before its last character, producing
                                                // "07:05". With "[12,30]", no padding applies and
                                                // the result is "12:30".
                                                String[] rs = h.getString("departure").split(",");
                                                if (rs[0].length() < 3) {
                                                    rs[0] = "0" + rs[0];
                                                }
                                                cadena = rs[0].replace("[", "") + ":" + rs[1].replace("]", "");
                                                if (cadena.length() < 5) {
                                                    cadena = cadena.substring(0, cadena.length() - 1) + "0" + cadena.substring(cadena.length() - 1);
                                                }
                                                listahorarios.add(cadena);

                                            }
                                        }
                                        // When the timetable array is empty, the dialog shows a
                                        // single placeholder line instead of an empty list.
                                        if (listahorarios.size() > 0) {
                                            cs = listahorarios.toArray(new CharSequence[listahorarios.size()]);
                                        } else {
                                            listahorarios.add("No  existen horas de paso");
                                            cs = listahorarios.toArray(new CharSequence[listahorarios.size()]);
                                        }


                                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(TiemposLlegadaListaMapa.this);
                                        // Selecting an item does nothing; the dialog only displays
                                        // the times.
                                        builder.setTitle(getResources().getString(R.string.horario)).setItems(cs, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        });
                                        builder.create().show();
                                    }

                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
                            }
                        }
                    };
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }
}
