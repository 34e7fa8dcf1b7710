/*
 * Shows the lines as coloured rows and, on a tap, makes that line the selected one on the
 * application object and starts InfoLineasTrayectos. onCreate logs a screen event, sets up the
 * custom action bar, then calls cargarLineas. If the application already holds lines, cargarLineas
 * shows them; if not, it posts getLines with the stored sessionKey, then parses, sorts, caches and
 * shows the reply. When getLines returns nothing, a dialog offers a retry: reintentar posts
 * authenticate, stores the new sessionKey and calls cargarLineas again.
 */
package com.bratevio.castrourdiales.infolineas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.bratevio.castrourdiales.VelezAplicacion;
import com.bratevio.castrourdiales.clases.AsyncListener;
import com.bratevio.castrourdiales.clases.Linea;
import com.bratevio.castrourdiales.clases.LlamadaPost;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoLineas extends AppCompatActivity {
	
	AlertDialog alert;
	private static final String TAG = "InfoLineas";
    VelezAplicacion aplicacion;
    Resources r;
    LlamadaPost llamadapost;
    boolean errorConexion=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    // Any exception during setup, including from the action bar or the application object, ends in
    // aplicacion.reiniciar() instead of a half-built screen.
    try{
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.infolineas);
        aplicacion=(VelezAplicacion)this.getApplication();
        r=getResources();
        Bundle bundleFrebase = new Bundle();
        bundleFrebase.putString(FirebaseAnalytics.Param.ITEM_ID, "InfoLineas");
        bundleFrebase.putString(FirebaseAnalytics.Param.ITEM_NAME, "InfoLineas");
        bundleFrebase.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "trackScreen");
        aplicacion.getFirebase().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundleFrebase);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        ActionBar actionBar = getSupportActionBar();
        View actionBarView = getLayoutInflater().inflate(R.layout.cabecera_principal2, null);
        actionBar.setCustomView(actionBarView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        cargarLineas();
    	}catch(Exception e){
    		// The application is fetched again because the failure may have happened before the
    		// first assignment above ran.
    		aplicacion=(VelezAplicacion)this.getApplication();
    			aplicacion.reiniciar();
    	}
    }
    
    
    /**
     * Runs only from the retry button of the getLines failure dialog. With errorId 0 it stores the
     * new sessionKey and reloads the lines. Any other reply, a parse error or an empty result
     * shows the cannot-connect alert.
     */
    public void reintentar(){
		try {
			byte[] pwd="YOUR_PASSWORD".getBytes("UTF-8");
			// Base64.DEFAULT ends the output with a newline, and wraps long output, so line breaks
			// are removed to send one single-line value.
			String base64 = Base64.encodeToString(pwd, Base64.DEFAULT).replace("\n", "")
                    .replace("\r", "");
			JSONObject params=new JSONObject();
			params.put("username", "YOUR_USERNAME");
			params.put("password", base64);
			params.put("domain", 14);
			llamadapost=new LlamadaPost("authenticate", params.toString(), 10000, true,getResources().getString(R.string.cargando), null, null,InfoLineas.this);
			llamadapost.execute("");
			llamadapost.completionCode=new AsyncListener() {
				@Override
				public void onComplete() {
					JSONObject jsonRespuesta=null;
					String resultado=llamadapost.getResultado();
					// The progress dialog is closed before any alert or reload, so it is not left
					// open over them.
					if(llamadapost.isLoading()){
						llamadapost.quitarProgressDialog();
					}
					if(resultado!=null&&!resultado.equals("")){
						   try{
							jsonRespuesta = new JSONObject(resultado);
							// getInt throws if errorId is missing, which also ends in the alert
							// through the catch below.
							if(jsonRespuesta.getInt("errorId")==0){
								BratevioUtils.setPreferencias("sessionKey",jsonRespuesta.getString("sessionKey"), InfoLineas.this);
								cargarLineas();
							}else{
								aplicacion.alert2(r.getString(R.string.aviso), r.getString(R.string.imposibleConectar), InfoLineas.this);
							}
						   }catch(Exception e){
							   e.printStackTrace();
							   aplicacion.alert2(r.getString(R.string.aviso), r.getString(R.string.imposibleConectar), InfoLineas.this);
						   }
					}else{
						aplicacion.alert2(r.getString(R.string.aviso), r.getString(R.string.imposibleConectar), InfoLineas.this);
					}
				}
			};
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * The line list on the application object is a cache shared with other screens. A size of 0
     * starts a network load. Any other size is shown directly, with no request.
     */
    public void cargarLineas() {
    	if(aplicacion.getLineas().size()==0){
    		try {
			JSONObject params=new JSONObject();
			// An empty string is sent when no sessionKey has been stored yet; the server's reply
			// then decides which branch runs.
			params.put("sessionKey", BratevioUtils.getPreferencias("sessionKey", "", InfoLineas.this));
			llamadapost=new LlamadaPost("getLines", params.toString(), 10000, true,getResources().getString(R.string.cargando), null, null,InfoLineas.this);
			llamadapost.execute("");
			llamadapost.completionCode=new AsyncListener() {
				@Override
				public void onComplete() {
					JSONObject jsonRespuesta=null;
					String resultado=llamadapost.getResultado();
					Log.d("RES","RES:"+resultado);
					if(llamadapost.isLoading()){
						llamadapost.quitarProgressDialog();
					}
					if(resultado!=null&&!resultado.equals("")){
						 try{
							jsonRespuesta = new JSONObject(resultado);
							if(jsonRespuesta.getInt("errorId")==0){
								ArrayList<Linea> lineasaux=new ArrayList<Linea>();
								// lines is read through getString and parsed again, which accepts
								// both a nested array and an array encoded as a string.
								JSONArray jsonArray = new JSONArray(jsonRespuesta.getString("lines"));
								for(int i = 0; i < jsonArray.length(); i++)
					            {
									JSONObject json_data = jsonArray.getJSONObject(i);
									String id=json_data.getString("id");
									String name=json_data.getString("name");

									String label=json_data.getString("shortName");
									String color=json_data.getString("color");
									// getString coerces a boolean active to "true" or "false", and
									// that text is stored as the line's type.
									String tipo=String.valueOf(json_data.getString("active"));
									// Every line gets white as its font colour; the adapter uses
									// it for the row text and the icon text.
									Linea aux=new Linea(id, label,name, color, "#FFFFFF", tipo, null);
									lineasaux.add(aux);
					            }
								// Ids are compared as strings, so the order is lexicographic: ids
								// "2", "10" and "1" sort as "1", "10", "2".
								Collections.sort(lineasaux, new CustomComparator());
								// Once cached, later visits take the else branch below and skip
								// the request.
								aplicacion.setLineas(lineasaux);
								CustomAdapter adapter = new CustomAdapter(InfoLineas.this, R.layout.custom_row_view_buscarparada,aplicacion.getLineas());
					            ListView myList = (ListView) findViewById(R.id.listaLineas);
					            myList.setAdapter(adapter);
							}else{
								aplicacion.alert2(r.getString(R.string.aviso), r.getString(R.string.imposibleConectar), InfoLineas.this);
							}
						   }catch(Exception e){
							   e.printStackTrace();
							   aplicacion.alert2(r.getString(R.string.aviso), r.getString(R.string.imposibleConectar), InfoLineas.this);
						   }
					}else{
						// Only an empty or null reply offers a retry. A non-zero errorId or a
						// parse error only shows an alert.
						android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(InfoLineas.this);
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
					    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
					   	@Override
					           public void onShow(DialogInterface dialog) {
					   		Button negativeButton = ((android.support.v7.app.AlertDialog)dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
					   		negativeButton.invalidate();
					           }
					   	});
					   	dialog.show();
					    // AlertDialog creates its buttons during show(), so the button colours can
					    // only be set after it.
					    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
					    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
					}
				}
			};
		} catch (Exception e) {
			e.printStackTrace();
		}
    	}else{
    		// The cached list is shown without checking whether the stored session is still valid.
    		CustomAdapter adapter = new CustomAdapter(InfoLineas.this, R.layout.custom_row_view_buscarparada,aplicacion.getLineas());
            ListView myList = (ListView) findViewById(R.id.listaLineas);
            myList.setAdapter(adapter);
    	}
    }
 
    
    /**
     * Builds one row per line: the line's colour fills the row, its name is the text, and a
     * generated label icon sits on the left. A tap selects the line.
     */
    private class CustomAdapter extends ArrayAdapter<Linea> {

        private ArrayList<Linea> items;
        private LayoutInflater inflater;
       
        public CustomAdapter(Context context, int textViewResourceId, ArrayList<Linea> items) {
                super(context, textViewResourceId, items);
                this.items = items;
                inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }
      
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        		// A fresh row is inflated every time and convertView is ignored, so addView below
        		// never stacks a second icon on a recycled row.
        		View view=inflater.inflate(R.layout.custom_row_view_buscarparada, null);
        	try{
                final Linea o = items.get(position);
                TextView nombre = (TextView) view.findViewById(R.id.text);
                // Color.parseColor throws on a malformed colour string. The catch below then
                // returns the row only partly filled, without a click listener.
                nombre.setBackgroundColor(Color.parseColor(o.getColor()));
                nombre.setTextColor(Color.parseColor(o.getFontColor()));
                view.setBackgroundColor(Color.parseColor(o.getColor()));
                Log.d("Nombre linea", "Nombre linea: "+o.getNombre());
                nombre.setText(o.getNombre());
                LinearLayout icono = (LinearLayout) view.findViewById(R.id.icono);
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                TextView ic=null;
    			// Only DENSITY_LOW gets 15 as the last icon argument; medium, high and every other
    			// density get 60.
    			switch (metrics.densityDpi) {
    			case DisplayMetrics.DENSITY_LOW:
    				ic=aplicacion.generarIconoLinea2(o.getLabel(), o.getFontColor(), o.getColor(),aplicacion.resize(70), 15);
    				break;
    			case DisplayMetrics.DENSITY_MEDIUM:
    				ic=aplicacion.generarIconoLinea2(o.getLabel(), o.getFontColor(), o.getColor(),aplicacion.resize(70), 60);
    				break;
    			case DisplayMetrics.DENSITY_HIGH:
    				ic=aplicacion.generarIconoLinea2(o.getLabel(), o.getFontColor(), o.getColor(),aplicacion.resize(70), 60);
    				break;
    			default:
    				ic=aplicacion.generarIconoLinea2(o.getLabel(), o.getFontColor(), o.getColor(),aplicacion.resize(70), 60);
    			}				
    			icono.addView(ic);
    			view.setOnClickListener(new View.OnClickListener() {
    	            @Override
    	            public void onClick(View v) {
                		// The line is handed over through the application object, not through the
                		// intent extras.
                		aplicacion.setLineaSeleccionada(o);
                    	Intent intent = new Intent(getBaseContext(), InfoLineasTrayectos.class);
                    	startActivityForResult(intent, 0);   
    	            }
    	        });
        	}catch(Exception e){
        		e.printStackTrace();
        	}
                return view;
        }
       
}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow behaves like the back button; super is still called afterwards.
        if (id == android.R.id.home) {
        //se destruye la activity al pulsar el <-
        onBackPressed();  
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Orders lines by the natural String order of their id, as used by the sort in cargarLineas.
     */
    public class CustomComparator implements Comparator<Linea> {
	    @Override
	    public int compare(Linea o1, Linea o2) {
	        return o1.getIdLinea().compareTo(o2.getIdLinea());
	    }
	}
}
