/*
 * Shows the stops of the route currently selected in the shared VelezAplicacion and lets the user
 * open a stop's detail screen. onCreate builds a custom action-bar header from the selected line's
 * label and colours, then cargarParadas fills the list with CustomAdapter, one row per stop of the
 * route. updatelist replaces that adapter with CustomAdapter2, which pairs stops with the passing
 * times of a single trip. The trip is held in expedicionSeleccionada, which the time-picker dialog
 * in CustomAdapter2 sets before calling updatelist again. Selected line, route, stop and passing
 * times all live in the application object, so it must be populated before this activity starts.
 */
package com.bratevio.castrourdiales.tiempoviaje;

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

import com.bratevio.castrourdiales.R;
import com.bratevio.castrourdiales.TextViewPlus;
import com.bratevio.castrourdiales.VelezAplicacion;
import com.bratevio.castrourdiales.clases.HorasPaso;
import com.bratevio.castrourdiales.clases.Parada;
import com.bratevio.castrourdiales.infolineas.InfoLineasParadasMapa;
import com.bratevio.castrourdiales.tiemposllegada.FichaParada;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;


public class TiemposViajeParadasLista extends AppCompatActivity {

    /**
     * Shared application state: selected line and route are read here, and the selected stop is
     * written here before a detail screen is opened.
     */
    VelezAplicacion aplicacion;
    Resources r;

    boolean errorConexion = false;

    public ArrayList<HorasPaso> horasdepaso;

    private static final String TAG = "TiemposViajeParadasLista";

    AlertDialog alert;

    /**
     * Trip id used by updatelist. An empty string means "take the first trip found in the line's
     * passing times". onCreate resets it to empty.
     */
    String expedicionSeleccionada;

    String[] arrayTrayectos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Any failure during setup lands in the catch, which restarts the app. Examples are a
        // missing selected line or route, or a colour string that Color.parseColor rejects.
        try{

            super.onCreate(savedInstanceState);
            setContentView(R.layout.tiemposviaje_paradas_lista);

            this.expedicionSeleccionada = "";


            this.aplicacion = (VelezAplicacion) this.getApplication();
            this.r = this.getResources();

            // Logs a SELECT_CONTENT analytics event that uses the class name as both item id and
            // name, marking this screen as viewed.
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "TiemposViajeParadasLista");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "TiemposViajeParadasLista");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "trackScreen");
            this.aplicacion.getFirebase().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);




            ActionBar m_actionBar = getSupportActionBar();

            LayoutInflater m_inflater = this.getLayoutInflater();
            // The header is inflated with no parent, so it is not attached until setCustomView.
            // setDisplayOptions(DISPLAY_SHOW_CUSTOM) replaces every display flag, including the
            // home-as-up set just above. That is why the setters below switch logo, home and up
            // back on one by one.
            View m_customView = m_inflater.inflate(R.layout.cabecera_principal2, null);
            //inflar de una vistacustom (custom view)
            m_actionBar.setCustomView(m_customView);
            m_actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);


            m_actionBar.setDisplayUseLogoEnabled(true);

            m_actionBar.setDisplayShowTitleEnabled(false);
            m_actionBar.setDisplayShowHomeEnabled(true);
            m_actionBar.setDisplayHomeAsUpEnabled(true);

            LinearLayout ic_layout = (LinearLayout) this.findViewById(R.id.icono);


            // The line badge is built by the application from the line's label, its colour, white
            // text, a resized size of 70 and the line type. It is then appended to the header
            // container.
            TextView icono = this.aplicacion.generarIconoLinea(
                    this.aplicacion.getLineaSeleccionada().getLabel(),
                    this.aplicacion.getLineaSeleccionada().getColor(),
                    "#ffffff",
                    this.aplicacion.resize(70),
                    this.aplicacion.getLineaSeleccionada().getTipo(), 60);

            ic_layout.addView(icono);


            TextViewPlus nombreLinea = (TextViewPlus) this.findViewById(R.id.texto);
            nombreLinea.setText(aplicacion.getTrayectoSeleccionado().getNombre());
            // Text colour and background both come from the selected line as colour strings. A
            // malformed value throws here and falls into the catch below.
            nombreLinea.setTextColor(Color.parseColor(this.aplicacion.getLineaSeleccionada().getFontColor()));

            LinearLayout contenedor = (LinearLayout) this.findViewById(R.id.titulolinea);
            contenedor.setBackgroundColor(Color.parseColor(this.aplicacion.getLineaSeleccionada().getColor()));


            // Must run after setContentView, because cargarParadas looks up the list view in this
            // layout.
            cargarParadas();



        }catch (Exception e){
            // The application is fetched again because the exception may have come before the
            // earlier assignment, leaving the field null.
            this.aplicacion = (VelezAplicacion) this.getApplication();
            this.aplicacion.reiniciar();

        }


    }

    /**
     * Método que carga las paradas del trayecto seleccionado
     */
    public void cargarParadas(){


        Log.d("PARADAS","PARADAS: " + this.aplicacion.getTrayectoSeleccionado().getParadas().size() );

        // The adapter wraps the route's own stop list, so rows follow route order. The first and
        // last positions get the start and end line images.
        CustomAdapter adapter = new CustomAdapter(this, R.layout.custom_row_info_paradas_tiempos_viaje2, this.aplicacion.getTrayectoSeleccionado().getParadas());
        ListView myList = (ListView)this.findViewById(R.id.listatrayectos);

        myList.setAdapter(adapter);



    }

    public void irMapa(View v){

        this.finish();

        Intent intent = new Intent(this, InfoLineasParadasMapa.class);
        // The no-animation flag and overridePendingTransition(0, 0) together suppress the
        // transition animation when switching to the map screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        overridePendingTransition(0, 0);
        startActivityForResult(intent,1);




    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow in the action bar acts like the back button rather than navigating to a
            // parent activity.
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the list of passing times for one trip. Example: the line's times carry trips A, A,
     * B, A in that order. With nothing selected, the first time fixes primeraExpedicion to A, so
     * all three A times are kept, including the non-adjacent last one. With "B" selected, only the
     * B time is kept. The selected-trip test is case-sensitive, while the first-trip test ignores
     * case.
     */
    public void updatelist(){

        ArrayList<HorasPaso> horasexpedicion = new ArrayList<HorasPaso>();
        String primeraExpedicion = null;

        for (HorasPaso hora : aplicacion.getHorasPasoLinea() ) {
            if (!this.expedicionSeleccionada.equalsIgnoreCase("")){
                if(hora.getExpedicion().equals(this.expedicionSeleccionada))
                    horasexpedicion.add(hora);
            }else{
                if (primeraExpedicion == null) {
                    // es la primera, la cojo
                    primeraExpedicion = hora.getExpedicion();

                }
                if(hora.getExpedicion().equalsIgnoreCase(primeraExpedicion))
                    horasexpedicion.add(hora);
            }
        }

        // Copies the application's full stop list, not the route's. Rows are paired with times
        // purely by index, so the nth time is shown beside the nth stop.
        ArrayList<Parada> paradasExpedicion = new ArrayList<Parada>();

        for (Parada parada: aplicacion.getParadas()) {
            paradasExpedicion.add(parada);
        }

        final ListView lista = (ListView)findViewById(R.id.listatrayectos);
        // The row count comes from the times list passed to the superclass. If there are more
        // times than stops, itemsp.get throws for the extra rows; the error is caught in getView
        // and those rows stay blank.
        CustomAdapter2 adapter = new CustomAdapter2(aplicacion, R.layout.custom_row_info_paradas_tiempos_viaje2, paradasExpedicion,horasexpedicion);
        lista.setAdapter(adapter);

    }

    /**
     * Adapter whose rows are passing times of one trip, each matched by position with a stop.
     * Tapping a time opens a picker that switches the whole list to another trip.
     */
    private class CustomAdapter2 extends ArrayAdapter<HorasPaso>{
        private ArrayList<HorasPaso> items;
        private ArrayList<Parada> itemsp;
        private LayoutInflater inflater;

        public CustomAdapter2(Context context, int textViewResourceId, ArrayList<Parada> itemsp,  ArrayList<HorasPaso> items) {

            super(context, textViewResourceId, items);
            this.items = items;
            this.itemsp = itemsp;

            // Uses the enclosing activity's getSystemService, not the context passed to the
            // constructor.
            this.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated on every call; convertView is never reused.
            View v = inflater.inflate(R.layout.custom_row_info_paradas_tiempos_viaje2, null);

            try{
                final HorasPaso o = items.get(position);

                final Parada p = itemsp.get(position);



                final TextViewPlus nombre = (TextViewPlus) v.findViewById(R.id.text);
                nombre.setText(o.getNombreparada());
                // Selects the stop paired by position and opens FichaParada. The "seccion" extra
                // from this activity's own intent is forwarded, defaulting to 1.
                nombre.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        aplicacion.setParadaSeleccionada(p);

                        Intent i = new Intent(TiemposViajeParadasLista.this, FichaParada.class);
                        int numseccionactiva = TiemposViajeParadasLista.this.getIntent().getIntExtra("seccion",1);
                        i.putExtra("seccion", numseccionactiva);
                        startActivityForResult(i,0);

                    }
                });

                final TextViewPlus horasdepaso = (TextViewPlus) v.findViewById(R.id.horasdepaso);
                horasdepaso.setText(o.getHora());
                horasdepaso.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {

                        // Gathers every passing time of the line at this row's stop across all
                        // trips, in the order the application holds them.
                        final ArrayList<HorasPaso> horasparada  = new ArrayList<HorasPaso>();

                        for (HorasPaso hora : aplicacion.getHorasPasoLinea() ) {
                            if(hora.getId_parada().equals(o.getId_parada()))
                                horasparada.add(hora);
                        }


                        AlertDialog.Builder builder = new AlertDialog.Builder(TiemposViajeParadasLista.this);
                        builder.setTitle(o.getNombreparada());

                        // This local array shadows the adapter's items field inside the listener.
                        String[] items = new String[horasparada.size()];

                        for (int i = 0; i<horasparada.size(); i++){
                            items[i] = horasparada.get(i).getHora();
                        }


                        // Choosing entry i makes that time's trip the selected one and rebuilds
                        // the list, so every row switches to the times of that trip.
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {

                                String expedicion = horasparada.get(item).getExpedicion();

                                expedicionSeleccionada =expedicion;

                                updatelist();

                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();


                        alert.show();

                        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);

                    }
                });


                // The first row gets the start image and the last row the end image. In a one-row
                // list the start image wins, because position 0 is checked first.
                ImageView icono = (ImageView) v.findViewById(R.id.icono);
                if(position == 0)
                    icono.setImageResource(R.drawable.termometro4);
                else if(position == items.size() -1)
                    icono.setImageResource(R.drawable.termometro5);
                else
                    icono.setImageResource(R.drawable.termometro);

                // Tapping the icon behaves the same as tapping the stop name.
                icono.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        aplicacion.setParadaSeleccionada(p);

                        Intent i = new Intent(TiemposViajeParadasLista.this, FichaParada.class);
                        int numseccionactiva = TiemposViajeParadasLista.this.getIntent().getIntExtra("seccion",1);
                        i.putExtra("seccion", numseccionactiva);
                        startActivityForResult(i,0);

                    }
                });





            }catch(Exception e){
                // On any error, the stack trace is printed and the partly filled row is still
                // returned.
                e.printStackTrace();
            }

            return v;
        }

    }





    /**
     * Adapter for the initial list: one row per stop of the selected route. Tapping a row opens
     * the travel-time detail for that stop.
     */
    private class CustomAdapter extends ArrayAdapter<Parada>{
        private ArrayList<Parada> items;
        private LayoutInflater inflater;

        public CustomAdapter(Context context, int textViewResourceId, ArrayList<Parada> items) {

            super(context, textViewResourceId, items);
            this.items = items;

            this.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = inflater.inflate(R.layout.custom_row_info_paradas_tiempos_viaje2, null);

            try{
                final Parada o = items.get(position);


                TextView nombre = (TextView) v.findViewById(R.id.text);
                nombre.setText(o.getNombre());
                nombre.setTypeface(null, Typeface.NORMAL);

                LinearLayout fila = (LinearLayout) v.findViewById(R.id.fila);
                // Accessibility text combines id and name, for example stop 12 named Centro gives
                // "12 - Centro".
                String contentDescription = o.getId() + " - " + o.getNombre();
                fila.setContentDescription(contentDescription);

                nombre.setTextColor(Color.parseColor("#000000"));

                // El id de la vista es el id de la parada
                v.setId(o.getId());


                ImageView icono = (ImageView) v.findViewById(R.id.icono2);
                // Picks start, end or middle line images by position. The image's background is
                // painted in the line colour beneath the drawable.
                if(position == 0)
                    icono.setImageResource(R.drawable.lineini);
                else if(position == items.size() -1)
                    icono.setImageResource(R.drawable.linefin);
                else
                    icono.setImageResource(R.drawable.linemedio);
                icono.setBackgroundColor(Color.parseColor(aplicacion.getLineaSeleccionada().getColor()));

                nombre.setTextColor(Color.parseColor("#000000"));


                // Opens TiemposViajeFichaParada after storing the stop in the application. Unlike
                // CustomAdapter2, no "seccion" extra is passed.
                v.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        aplicacion.setParadaSeleccionada(o);

                        Intent i = new Intent(TiemposViajeParadasLista.this, TiemposViajeFichaParada.class);
                        startActivityForResult(i,0);

                    }
                });





            }catch(Exception e){
                // Errors are only printed, so a row that failed part-way is returned as it stands.
                e.printStackTrace();
            }

            return v;
        }

    }





}
