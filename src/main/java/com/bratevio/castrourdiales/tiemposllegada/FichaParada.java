/*
 * Shows live arrival estimates for the stop the application holds as selected, and lets the user
 * filter them by line. onCreate sets up the header and calls task_estimaciones, which posts a
 * getEstimations request carrying the stored session key. Its completion callback turns the JSON
 * into Estimacionesrow entries, fills the stop's correspondences if it has none, and calls
 * cargarPantalla. cargarPantalla draws one tappable line icon per correspondence, splitting them
 * over two rows by screen width, then recargarListaEstimaciones binds the filtered rows to the
 * pull-to-refresh list. Tapping an icon toggles that line in the stop's filter list and rebuilds
 * the list; an empty response offers a retry that logs in again and fetches once more.
 */
package com.bratevio.castrourdiales.tiemposllegada;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bratevio.castrourdiales.BratevioUtils;
import com.bratevio.castrourdiales.R;
import com.bratevio.castrourdiales.TextViewPlus;
import com.bratevio.castrourdiales.VelezAplicacion;
import com.bratevio.castrourdiales.clases.AsyncListener;
import com.bratevio.castrourdiales.clases.Estimacionesrow;
import com.bratevio.castrourdiales.clases.HorariosTrayectos;
import com.bratevio.castrourdiales.clases.LlamadaPost;
import com.bratevio.castrourdiales.clases.Parada;
import com.bratevio.castrourdiales.geoloc.Localizar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FichaParada extends AppCompatActivity {

    private static final String TAG = "FichaParada";

    private TextViewPlus nombre;
    private TextViewPlus numero;
    /**
     * The stop taken from the application at creation; this activity changes its filter and
     * correspondence lists in place, and every later step reads them from here.
     */
    private Parada parada;
    /**
     * All rows from the latest successful response, unfiltered; filtering builds a separate list,
     * so this one keeps every line for later toggles.
     */
    private ArrayList<Estimacionesrow> estimaciones =new ArrayList<Estimacionesrow>();
    private Resources r;
    /**
     * Null until recargarListaEstimaciones first runs, which is why the request callback checks it
     * before ending the refresh animation.
     */
    private PullToRefreshListView listaEstimaciones;
    AlertDialog alert ;
    ArrayList<HorariosTrayectos> ht=new ArrayList<HorariosTrayectos>();
    int prueba=0;
    private VelezAplicacion aplicacion;
    /**
     * Holds the request in flight; task_estimaciones and reintentar both overwrite it, and their
     * callbacks read the result through this field rather than a local.
     */
    LlamadaPost llamadapost;
    public PullToRefreshListView estimacionList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any failure during setup lands in the catch, which asks the application to restart
        // through reiniciar.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.ficha_parada);
            r=getResources();
            aplicacion = (VelezAplicacion)getApplication();
            // Must not be null: the callback and cargarPantalla dereference parada without
            // checking.
            parada = aplicacion.getParadaSeleccionada();
            // Logs a screen view to Firebase Analytics as a select-content event naming this
            // screen.
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, "FichaParada");
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "FichaParada");
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "trackScreen");
            aplicacion.getFirebase().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            //Cabecera
            ActionBar actionBar = getSupportActionBar();
            LayoutInflater inflater = getLayoutInflater();
            // The custom header layout replaces the default title, which is hidden by the display
            // options below.
            View v = inflater.inflate(R.layout.cabecera_principal2, null);
            actionBar.setCustomView(v);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayUseLogoEnabled(true); //Habilitas el logotipo en la action bar

            actionBar.setDisplayShowTitleEnabled(false); // Y el campo de texto de la actionbar queda escondido

            actionBar.setDisplayShowHomeEnabled(true); //Muestr o No la imagen al lado de la action bar
            actionBar.setDisplayHomeAsUpEnabled(true);



            // First fetch; the stop name, icons and list only appear once the response is parsed
            // and cargarPantalla runs.
            task_estimaciones();


        }catch (Exception e) {
            // Fetched again because the failure may have come before the earlier assignment ran.
            aplicacion = (VelezAplicacion)getApplication();
            aplicacion.reiniciar();
        }
    }

   	//-----------------------------------------------------------------------//
    //------------------  Vuelvo a intentar el login ------------------------//
    //-----------------------------------------------------------------------//
    public void reintentar(){
        // Logs in again and, on success, saves the new sessionKey and re-runs task_estimaciones;
        // it is reached from the Retry button shown when an estimates response is empty.
        try {

            final String pass="PASSWORD_PLACEHOLDER";

            // Base64 of the UTF-8 bytes; the DEFAULT flag adds line breaks, which the two replaces
            // strip so the value is a single line inside the JSON.
            String base64data=Base64.encodeToString(pass.getBytes("UTF-8"), Base64.DEFAULT).replace("\n", "").replace("\r", "");
            JSONObject params = new JSONObject();
            params.put("username","USERNAME_PLACEHOLDER");
            params.put("password",base64data);
            // The same domain value that task_estimaciones sends with its own request.
            params.put("domain",14);
              llamadapost =
                    new LlamadaPost("authenticate",params.toString(),10000, true, this.getResources().getString(R.string.cargando), null,null,this);
            llamadapost.execute("");

            llamadapost.completionCode = new AsyncListener() {
                public void onComplete() {
                    String res = llamadapost.getResultado();
                    JSONObject json;

                     // Dismisses the loading dialog before any alert is shown over it.
                     if (llamadapost.isLoading()) {
                        llamadapost.quitarProgressDialog();
                    }
                    // A null or empty result counts as a connection failure; unlike
                    // task_estimaciones, this alert offers no retry, so a failed login cannot
                    // loop.
                    if (res == null || res.equals("")) {
                        aplicacion.alert2(r.getString(R.string.aviso), r.getString(R.string.imposibleConectar), FichaParada.this);
                    }else{

                     try{
                         json  = new JSONObject(res);
                         // errorId 0 means success; any other value, or a body that is not JSON,
                         // gives the same connection alert.
                         if (json.getInt("errorId")==0){
                             // Saved to preferences, where task_estimaciones reads it when
                             // building its next request.
                             BratevioUtils.setPreferencias("sessionKey",json.getString("sessionKey"),FichaParada.this);
                             task_estimaciones();

                         }else{
                             aplicacion.alert2(r.getString(R.string.aviso), r.getString(R.string.imposibleConectar), FichaParada.this);
                         }
                     }catch (Exception e) {
                        e.printStackTrace();
                             aplicacion.alert2(r.getString(R.string.aviso), r.getString(R.string.imposibleConectar), FichaParada.this);
                    }
                    }

                }
            };

        }catch (Exception e) {
            e.printStackTrace();

        }
    }
    //-----------------------------------------------------------------------//
    //------------------  Consultar los datos de la parada ------------------------//
    //-----------------------------------------------------------------------//
    public void task_estimaciones(){
        // Builds the getEstimations request for the selected stop's id with itinerary set to
        // false; it runs from onCreate, pull-to-refresh, the actualizar handler and after a
        // successful login.
        try {

            JSONObject params = new JSONObject();
            params.put("domain",14);
            params.put("post",aplicacion.getParadaSeleccionada().getId());
            params.put("itinerary",false);
            // Falls back to an empty string when no session key has been saved yet.
            params.put("sessionKey", BratevioUtils.getPreferencias("sessionKey","",this));
            llamadapost = new LlamadaPost("getEstimations",params.toString(),10000, true, this.getResources().getString(R.string.cargando), null,null,this);


            llamadapost.execute("");

            llamadapost.completionCode = new AsyncListener() {
                public void onComplete() {
                    final String res = llamadapost.getResultado();
                    Log.d("RES", "RES:"+res);
                    JSONObject json=null;
                    JSONObject json_estimaciones;
                    ArrayList<String> lineas_recibidas;
                    if (llamadapost.isLoading()) {
                        llamadapost.quitarProgressDialog();
                    }
                    // Ends the pull-to-refresh spinner whatever the outcome, so a failed refresh
                    // does not leave it spinning.
                    if (listaEstimaciones != null) listaEstimaciones.onRefreshComplete();
                    // An empty response offers OK and Retry; Retry goes through reintentar, which
                    // renews the session before fetching again.
                    if (res == null || res.equals("")) {
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(FichaParada.this);
                        builder.setTitle(r.getString(R.string.aviso));
                        builder.setMessage(r.getString(R.string.imposibleConectar));
                        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {

                                dialog.cancel();
                            }
                        });
                        builder.setPositiveButton(r.getString(R.string.reintentar), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {

                                reintentar();
                                dialog.cancel();
                            }
                        });


                        android.support.v7.app.AlertDialog dialog = builder.create();
                        dialog.setOnShowListener( new DialogInterface.OnShowListener() {

                            @Override
                            public void onShow(DialogInterface dialog) {

                                Button negativeButton = ( (android.support.v7.app.AlertDialog) dialog ).getButton( DialogInterface.BUTTON_NEGATIVE );
                                negativeButton.invalidate();
                            }
                        });




                        // The dialog's buttons only exist once it is shown, so their text colours
                        // are set after show().
                        dialog.show();
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
                    }else{

                       try{
                           lineas_recibidas=new ArrayList<String>();
                           json  = new JSONObject(res);
                           // A non-zero errorId shows an alert and returns, leaving the previous
                           // list and icons on screen.
                           if (json.getInt("errorId")!=0){
                               aplicacion.alert2(r.getString(R.string.aviso), r.getString(R.string.imposibleConectar), FichaParada.this);
                               return;

                           }
                       }catch (Exception e) {
                           aplicacion.alert2(r.getString(R.string.aviso), r.getString(R.string.imposibleConectar), FichaParada.this);
                           return;
                       }

                           try{
                               // A new list is started only after the errorId check passes; if a
                               // later row fails to parse, the rows already added stay in
                               // estimaciones but cargarPantalla is not reached.
                               estimaciones= new ArrayList<Estimacionesrow>();
                               // The array is read as a string and parsed again; getString returns
                               // the array's JSON text, so this yields the same array.
                               JSONArray  jsonArray2 = new JSONArray(json.getString("estimations"));
                               for (int j=0; j<jsonArray2.length(); j++) {

                                   json_estimaciones= jsonArray2.getJSONObject(j);
                                   String name=json_estimaciones.getString("name");
                                   String destinationName=json_estimaciones.getString("destinationName");
                                   String arrivalTime=json_estimaciones.getString("arrivalTime");
                                   // Negative minutes are clamped, so "-2" becomes "0" and shows
                                   // as "0 min"; a non-numeric value throws NumberFormatException
                                   // and ends in the catch below.
                                   if(Integer.valueOf(arrivalTime)<0){
                                       arrivalTime="0";
                                   }
                                   String linea="";
                                   // Maps the server's line name to the application's label by
                                   // linear search; the first match wins, and with no match the
                                   // row gets the empty label.
                                   for(int z=0;z<aplicacion.getLineas().size();z++){
                                       if(aplicacion.getLineas().get(z).getNombre().equals(name)){
                                          linea=aplicacion.getLineas().get(z).getLabel();
                                           break;
                                       }
                                   }
                                   // Keeps each label once, in arrival order: rows for lines A, B,
                                   // A give [A, B].
                                   if(!lineas_recibidas.contains(linea)) {
                                       lineas_recibidas.add(linea);
                                   }
                                   Log.d("linea", "linea:"+linea);
                                   estimaciones.add(new Estimacionesrow(linea,arrivalTime+" min","",destinationName));
                               }
                               Log.d("estimaciones", "estimaciones:"+estimaciones.size());
                               // Correspondences are taken from the response only when the stop
                               // has none, so later refreshes keep the same icon set.
                               if(parada.getCorrespondencias()==null){
                                   Log.d("corresp", "corresp null");

                                   parada.setCorrespondencias(lineas_recibidas);
                               }

                               cargarPantalla();
                           }catch (Exception e) {
                               aplicacion.alert2(r.getString(R.string.aviso), r.getString(R.string.imposibleConectar), FichaParada.this);
                           }

                    }

                }
            };


        }catch (Exception e) {
            e.printStackTrace();

        }
    }

      /**
       * Draws the stop title, sets default filters and rebuilds the line icons, then refreshes the
       * list; the stop's correspondences must already be set, as task_estimaciones ensures before
       * calling it.
       */
      public void cargarPantalla () {


          nombre = (TextViewPlus)findViewById(R.id.nombreparada);
          String s_parada=getResources().getString(R.string.parada);
          nombre.setText(s_parada.toUpperCase()+": "+ parada.getNombre());

          ArrayList<String> filtros_aux=new ArrayList<String>();
          // With no filters yet, the default is the application's selected line alone, or else the
          // type of every correspondence, so all lines start switched on.
          if(parada.getFiltros().size()==0){
              if(aplicacion.getLineaSeleccionada()!=null) {
                  filtros_aux.add(aplicacion.getLineaSeleccionada().getLabel());
              }else{
                  for (String id_linea : parada.getCorrespondencias())
                      filtros_aux.add(aplicacion.getColor(id_linea).get("tipo"));

              }
              parada.setFiltros(filtros_aux);

          }
          // filtros_aux stays empty when the stop already had filters, since they are left
          // untouched.
          Log.d("filtros_aux", "filtros_aux:"+filtros_aux.toString());


          Display display = getWindowManager().getDefaultDisplay();
          DisplayMetrics outMetrics = new DisplayMetrics();
          display.getMetrics(outMetrics);

          // Screen width in dp is widthPixels divided by density, less a 45 dp margin: 1080 px at
          // density 3 gives 360 dp, leaving 315.
          float density  = getResources().getDisplayMetrics().density;
          float anchura_total =outMetrics.widthPixels / density;
          Log.d("Anchura total", "Anchura total"+anchura_total);
          anchura_total=anchura_total-45;

          LinearLayout correspondenciasView= (LinearLayout)findViewById(R.id.datosparadaCorrespondencias);
          // Both rows are cleared so that repeated calls after refreshes do not stack duplicate
          // icons.
          correspondenciasView.removeAllViews();
          LinearLayout correspondenciasView2= (LinearLayout)findViewById(R.id.datosparadaCorrespondencias2);
          correspondenciasView2.removeAllViews();
          correspondenciasView2.setVisibility(View.GONE);
          Log.d("corresp", "corresp "+parada.getCorrespondenciasString());
          TextView corresp = null;
          for(int i=0;i<parada.getCorrespondencias().size();i++) {
              String token=parada.getCorrespondencias().get(i);
              // Empty tokens are skipped and use up no width.
              if (!token.equals("")) {
                  Log.d("token", "token:"+token);


                  Map<String, String> objeto_color = aplicacion.getColor(token);
                  // Lines in the filter list are drawn in their own colours, the others grey with
                  // white text; filtrarPor swaps between the same two looks on tap.
                  if (parada.getFiltros().contains(objeto_color.get("tipo"))) {
                      corresp = aplicacion.generarIconoLinea3(objeto_color.get("tipo"), objeto_color.get("fontcolor"), objeto_color.get("color"), aplicacion.resize(30));
                  } else {
                      corresp = aplicacion.generarIconoLinea3(objeto_color.get("tipo"), "#ffffff", "#bbbbbb", aplicacion.resize(30));
                  }

                  // The tag carries the raw correspondence token, which filtrarPor reads back to
                  // look up the colour map.
                  corresp.setTag(token);
                  corresp.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                          filtrarPor(v);

                      }
                  });
                  // Each icon takes 35 dp; from 315 dp, nine icons reach exactly 0 and stay in the
                  // first row, and the tenth and every one after it go to the second.
                  anchura_total=anchura_total-35;

                  // Los iconos que no caben en la primera fila pasan a la segunda
                  if(anchura_total<0){
                      correspondenciasView2.setVisibility(View.VISIBLE);
                      correspondenciasView2.addView(corresp);
                  }else{
                      correspondenciasView.addView(corresp);
                  }
              }
          }

          recargarListaEstimaciones();

      }

    /**
     * Builds a new adapter over a filtered copy on each call and registers the refresh listener
     * again, so it can run after every fetch or filter toggle.
     */
    public void recargarListaEstimaciones(){
        Log.d("recargar", "recargarListaEstimaciones:"+estimaciones.size());
        CustomAdapter adapter=new CustomAdapter(this, R.layout.custom_row_view_estimaciones,filtrarEstimaciones(estimaciones));

        listaEstimaciones = (PullToRefreshListView) findViewById(R.id.estimacionesListview);
        listaEstimaciones.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                task_estimaciones();
            }
        });
        listaEstimaciones.setAdapter(adapter);
        listaEstimaciones.onRefreshComplete();

    }

    /**
     * Toggles the tapped line's type in the stop's filter list, repaints the icon in place and
     * rebuilds the list; the cast assumes the icon's background is a ShapeDrawable.
     */
    public  void filtrarPor(View v){
        String label=(String)v.getTag();
        Map<String, String>  objeto_color=aplicacion.getColor(label);
        String label1 = objeto_color.get("tipo");

        TextView corresp = (TextView)v;
        ShapeDrawable mDrawable = (ShapeDrawable) v.getBackground();
        if(parada.getFiltros().contains(label1)){
            // Removes one occurrence of the type from the filter list; the icon turns grey with
            // white text.
            parada.getFiltros().remove(label1);

            mDrawable.getPaint().setColor(Color.parseColor("#bbbbbb"));
            corresp.setTextColor(Color.parseColor("#ffffff"));



        }else{
            // Adds the type back and restores the line's own background and text colours from the
            // colour map.
            parada.getFiltros().add(label1);
            mDrawable.getPaint().setColor(Color.parseColor (objeto_color.get("color")));
            corresp.setTextColor(Color.parseColor(objeto_color.get("fontcolor")));



        }
        v.setBackgroundDrawable(mDrawable);
        v.invalidate();


        // The rows come from estimaciones, so toggling needs no new request.
        recargarListaEstimaciones();



    }


    /**
     * Keeps, in their original order, the rows whose icon label is in the stop's filters; the
     * input is not changed, and an empty filter list yields an empty result.
     */
    public ArrayList<Estimacionesrow> filtrarEstimaciones(ArrayList<Estimacionesrow> entrada){
         ArrayList<Estimacionesrow> salida=new ArrayList<Estimacionesrow>();
        for(int i=0;i<entrada.size();i++){
            Estimacionesrow aux=entrada.get(i);
            Log.d("aux.getIcono()", "aux.getIcono():"+aux.getIcono());
            Log.d("parada.getFiltros()", "parada.getFiltros()"+parada.getFiltros());
            if(parada.getFiltros().contains(aux.getIcono())){

               salida.add(aux);
            }

        }
        Log.d("filtrarEstimaciones", "filtrarEstimaciones:"+salida.size());
    return salida;
    }
     /**
      * Returns the position of the filter, or 0 when it is absent, so absence looks the same as
      * the first entry.
      */
     private int getIndiceFiltro(String filtro) {
         int i=0;
         for(i=0;i<parada.getFiltros().size();i++){
             if(parada.getFiltros().get(i).equals(filtro)){
               return i;
             }
         }
         return 0;
     }


    public void irComoLlegar(View v){
    	aplicacion.trackEventGoogleAnalytics(this,"FichaParada","Como llegar","",0);
        // Hands the stop's coordinates to Localizar as one "latitude,longitude" string.
        new Localizar(this,"FichaParada",parada.getLatitud()+","+parada.getLongitud(),false);

    }
    
    public void irStreetView(View v){

        aplicacion.trackEventGoogleAnalytics(this,"FichaParada","StreetView","",0);
        // Builds a street-view URI at the stop's coordinates and opens it through a view intent;
        // startActivity throws ActivityNotFoundException when no app handles it.
        String uri="google.streetview:cbll="+parada.getLatitud()+","+parada.getLongitud()+"&cbp=1,99.56,,1,-5.27&mz=21";
        Intent streetView =   new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
        startActivity(streetView);
    }
    public void actualizar(View v){
        // Runs the same fetch as pull-to-refresh.
        task_estimaciones();


    }

	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		//Este metodo es el que ejecuta el botón Home de la action_bar
		if (item.getItemId()==android.R.id.home) {  
    	     // The home arrow in the action bar behaves like the back button.
    	     onBackPressed();
    	 } 
    	 return super.onOptionsItemSelected(item);
	    
	}
	
//---------------------------------------------------------------------------//
    //--------------------Clase adaptadora de las estimaciones--------------------//
    //---------------------------------------------------------------------------//

    private class CustomAdapter extends ArrayAdapter<Estimacionesrow> {
        /**
         * The filtered list given to the constructor; getView reads rows by position from it.
         */
        private ArrayList<Estimacionesrow> items;
        private LayoutInflater  inflater;

        public CustomAdapter(Context context, int textViewResourceId, ArrayList<Estimacionesrow> items) {
            super(context, textViewResourceId, items);
            this.items = items;

            inflater = (LayoutInflater) FichaParada.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Inflates a fresh row on every call and ignores convertView, so the icon added to icono
         * always lands in an empty layout; a reused row would already hold an icon.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = inflater.inflate(R.layout.custom_row_view_estimaciones, null);

            try {

                Estimacionesrow o = items.get(position);
                // Looks up colours with getColor2 using the row's label, whereas the icon rows use
                // getColor with the raw token.
                Map<String, String>  objeto_color=aplicacion.getColor2(o.getIcono());
                    LinearLayout icono = (LinearLayout) view.findViewById(R.id.icono);
                    DisplayMetrics metrics = new DisplayMetrics();
                    FichaParada.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    int textsize=0;
                    // Text size depends on screen density: low gives 10, medium 30, and high or
                    // any other density 60.
                    switch (metrics.densityDpi) {
                        case DisplayMetrics.DENSITY_LOW:
                            textsize = 10;
                            break;
                        case DisplayMetrics.DENSITY_MEDIUM:
                            textsize= 30;
                            break;
                        case DisplayMetrics.DENSITY_HIGH:
                            textsize=60;
                            break;
                        default:
                            textsize= 60;
                    }
                Log.d("1", "1"+objeto_color.get("tipo"));
                Log.d("1", "1"+objeto_color.get("color"));
                Log.d("1", "1"+objeto_color.get("fontcolor"));
                    TextView ic=aplicacion.generarIconoLinea3(objeto_color.get("tipo"),objeto_color.get("fontcolor"),objeto_color.get("color"),aplicacion.resize(30),objeto_color.get("tipo"),textsize);
                    icono.addView(ic);

                TextView minutos = (TextView) view.findViewById(R.id.minutos);
                TextView destino = (TextView) view.findViewById(R.id.destino);
                // The estimate text is the minutes plus " min", as built in task_estimaciones.
                minutos.setText(o.getEstimacion());
                destino.setText(o.getDestino());

            }catch (Exception e) {
                // Any failure while filling the row is printed, and the row is still returned
                // partly filled.
                e.printStackTrace();
            }
            return view;
        }

    }
}
