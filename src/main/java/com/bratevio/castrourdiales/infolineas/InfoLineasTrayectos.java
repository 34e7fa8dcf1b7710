/*
 * Shows the journeys of the line currently selected in the application object under a header in
 * that line's colours, and passes the tapped journey on to the next screen. onCreate builds the
 * header and then calls cargarTrayectos. That method either reuses journeys already cached on the
 * selected line, or asks the server for them with the stored session key, parses the reply into
 * Trayecto and Parada objects, caches them on the line and binds them to the list. When the reply
 * is empty, a dialog offers a retry: reintentar authenticates again, stores the new session key
 * and calls cargarTrayectos once more.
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
import com.bratevio.castrourdiales.clases.LlamadaPost;
import com.bratevio.castrourdiales.clases.Parada;
import com.bratevio.castrourdiales.clases.Trayecto;
import com.bratevio.castrourdiales.tiemposllegada.TiemposLlegadaListaMapa;
import com.bratevio.castrourdiales.tiempoviaje.TiemposViajeParadasLista;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoLineasTrayectos  extends AppCompatActivity {
	
	private static final String TAG = "InfoLineasTrayectos";

	VelezAplicacion aplicacion;
	LlamadaPost llamadapost;
	String[] arrayTrayectos;
	Resources r;
	AlertDialog alert; 
	boolean errorConexion = false;
	
    /**
     * Any exception during setup, such as no selected line or a colour string that
     * Color.parseColor cannot read, ends in aplicacion.reiniciar() instead of a half-built screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		try {
	        super.onCreate(savedInstanceState);	      
	        setContentView(R.layout.infolineas_trayectos);	
	        aplicacion = (VelezAplicacion) getApplication();  
	        r=getResources();

	        // Logs the screen to Firebase Analytics as a SELECT_CONTENT event whose content type
	        // is trackScreen.
	        Bundle bundleFrebase = new Bundle();
	        bundleFrebase.putString(FirebaseAnalytics.Param.ITEM_ID, "InfoLineasTrayectos");
	        bundleFrebase.putString(FirebaseAnalytics.Param.ITEM_NAME, "InfoLineasTrayectos");
	        bundleFrebase.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "trackScreen");
	        aplicacion.getFirebase().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundleFrebase);

	        getSupportActionBar().setTitle("");	   
		    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	        getSupportActionBar().setHomeButtonEnabled(true);
			ActionBar actionBar = getSupportActionBar();
			// The inflated header layout replaces the standard title, which is emptied above and
			// hidden by the display options set next.
			View actionBarView = getLayoutInflater().inflate(R.layout.cabecera_principal2, null);
			actionBar.setCustomView(actionBarView);
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setDisplayUseLogoEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
	        
			LinearLayout ic_layout=(LinearLayout)findViewById(R.id.icono);
			// The icon is built from the line's label, colour and type, with white text and a size
			// scaled through aplicacion.resize(70).
			TextView icono=aplicacion.generarIconoLinea(aplicacion.getLineaSeleccionada().getLabel(), aplicacion.getLineaSeleccionada().getColor(), "#ffffff", aplicacion.resize(70),
					aplicacion.getLineaSeleccionada().getTipo(),60);
			ic_layout.addView(icono);			
			TextView nombreLinea= (TextView)findViewById(R.id.texto);
			nombreLinea.setText(aplicacion.getLineaSeleccionada().getNombre());
			// Both colour strings must be in a form Color.parseColor accepts, such as "#RRGGBB";
			// anything else throws IllegalArgumentException, which the catch below handles.
			nombreLinea.setTextColor(Color.parseColor(aplicacion.getLineaSeleccionada().getFontColor()));
			LinearLayout contenedor=(LinearLayout) findViewById(R.id.titulolinea);
			contenedor.setBackgroundColor(Color.parseColor(aplicacion.getLineaSeleccionada().getColor()));
			
			// Runs last so the header is already in place when the list is filled or an error
			// dialog appears.
			cargarTrayectos();
		} catch (Exception e) {
			// Fetched again because the failure may have happened before the assignment above, for
			// example in setContentView.
			aplicacion = (VelezAplicacion) getApplication();
			aplicacion.reiniciar();
		}
       
    }

	/**
	 * Logs in again and, on success, saves the new session key in preferences and reloads the
	 * journeys; only the retry button of the dialog in cargarTrayectos calls it.
	 */
	public void reintentar(){
		try {
			//Ofuscar pass
			String pass="PASSWORD_PLACEHOLDER";
			byte[] data = null;
			// The password goes out as Base64 of its UTF-8 bytes.
			data = pass.getBytes("UTF-8");		
			String base64s = Base64.encodeToString(data, Base64.DEFAULT);
			// Base64.DEFAULT wraps output every 76 characters and ends it with a newline, so both
			// line-break characters are stripped to leave one unbroken value for the JSON field.
			base64s=base64s.replace("\n", "");
			base64s=base64s.replace("\r", "");	
			
			JSONObject params = new JSONObject();
			params.put("username", "USERNAME_PLACEHOLDER");
			params.put("password", base64s);
			params.put("domain", 14);
			Log.d("PARAMS", "PARAMS: authenticate");
			llamadapost=new LlamadaPost("authenticate", params.toString(), 10000, true, getResources().getString(R.string.cargando), null, null, InfoLineasTrayectos.this);
			llamadapost.execute("");
			llamadapost.completionCode = new AsyncListener() {
		        public void onComplete() {
		        	
		        	String resultado=llamadapost.getResultado();
		        	Log.d("RES", "RES recibido");
					
					// The loading dialog is dismissed before any branch runs, so it never stays on
					// top of the alert.
					if (llamadapost.isLoading()){  
			        	llamadapost.quitarProgressDialog();
			        }
					
					if (resultado!=null && !resultado.equals("")){
						try {
			        		JSONObject result = new JSONObject(resultado);
							
							// An errorId of 0 marks success; the key is saved under "sessionKey",
							// the same preference cargarTrayectos reads, so the reload sends the
							// fresh key.
							if (result.getInt("errorId")==0){
								BratevioUtils.setPreferencias("sessionKey", result.getString("sessionKey"), InfoLineasTrayectos.this);
								Log.d("KEY", "KEY guardada");
								cargarTrayectos();			        			
							}else{
								// Every failure here shows a plain alert with no retry button, so
								// a failed login does not loop back into another attempt.
								aplicacion.alert2(r.getString(R.string.aviso),r.getString(R.string.imposibleConectar), InfoLineasTrayectos.this);		
							}
							
			        	} catch (Exception e){	
							e.printStackTrace();
							aplicacion.alert2(r.getString(R.string.aviso),r.getString(R.string.imposibleConectar), InfoLineasTrayectos.this);		
			        	}
			        }else{
			        	aplicacion.alert2(r.getString(R.string.aviso),r.getString(R.string.imposibleConectar), InfoLineasTrayectos.this);		
					}
		        }
		    };
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}		

	/**
	 * Requests journeys only while the selected line holds none (null); an empty list counts as
	 * loaded and is shown as is.
	 */
	public void cargarTrayectos(){		
			if(aplicacion.getLineaSeleccionada().getTrayectos()==null){
				try {
					JSONObject params = new JSONObject();
					params.put("line", aplicacion.getLineaSeleccionada().getIdLinea());
					// Falls back to an empty key when none has been saved yet.
					params.put("sessionKey", BratevioUtils.getPreferencias("sessionKey","",InfoLineasTrayectos.this));
					Log.d("PARAMS", "PARAMS:line="+aplicacion.getLineaSeleccionada().getIdLinea());
					llamadapost=new LlamadaPost("getJourneys", params.toString(), 10000, true, getResources().getString(R.string.cargando), null, null, InfoLineasTrayectos.this);
					llamadapost.execute("");
					llamadapost.completionCode = new AsyncListener() {
				        public void onComplete() {
				        	
				        	String resultado=llamadapost.getResultado();
				        	Log.d("RES", "RES:"+resultado);
							
							if (llamadapost.isLoading()){  
					        	llamadapost.quitarProgressDialog();
					        }
							
							if (resultado!=null && !resultado.equals("")){
								try {
					        		JSONObject result = new JSONObject(resultado);
					        		if (result.getInt("errorId")==0){
					        			int contador_trayectos=0;
						  				ArrayList<Trayecto> trayectos=new ArrayList<Trayecto>();
						  				// Any missing field or unparsable value inside the loop
						  				// aborts the whole list and shows the alert; nothing is
						  				// cached then, so the next call requests again.
						  				try {
						  					
						  					//NO ELIMINAR CATCH!!!!
						  					
						  					JSONArray jsonArray = new JSONArray(result.getString("journeys"));	 
						  					for (int i=0;i<jsonArray.length();i++) {	
						  						JSONObject json_data = jsonArray.getJSONObject(i);
						  						String id_trayecto;
						  						ArrayList<Parada> paradas=new ArrayList<Parada>();
						  						
						  						String id_linea=json_data.getString("line");
						  						
						  						id_trayecto=json_data.getString("id");
						  						String name=json_data.getString("name");
						  						// Parsing validates that both departure fields are
						  						// JSON arrays, and the Trayecto receives their
						  						// re-serialised text, so an array [1,2] is stored as
						  						// the string "[1,2]".
						  						JSONArray hora_inicio=new JSONArray(json_data.getString("firstDeparture"));
						  						JSONArray hora_fin=new JSONArray(json_data.getString("lastDeparture"));
						  						String s_hora_ini=hora_inicio.toString();
						  						String s_hora_fin=hora_fin.toString();
						  						// The journey's stop ids are looked up, in order, in
						  						// the reply's top-level "stops" array by string
						  						// comparison of the id.
						  						JSONArray jsonArray_id_paradas=new JSONArray(json_data.getString("stops"));
						  						for (int j=0;j<jsonArray_id_paradas.length();j++) {
						  							String id_parada=jsonArray_id_paradas.getString(j);
						  							JSONArray stops=new JSONArray(result.getString("stops"));
						  							int z=0;
						  							String id, name_parada, latitude, longitude;
						  							// Linear search that stops at the first match; an id
						  							// with no matching stop is skipped, so paradas can
						  							// hold fewer entries than the journey lists.
						  							while(z<stops.length()){
						  								JSONObject json_data_paradas = stops.getJSONObject(z);
						  								if(json_data_paradas.getString("id").equals(id_parada)){
						  									id=json_data_paradas.getString("id");
									  						name_parada=json_data_paradas.getString("name");
									  						// The server gives coordinates in radians and they
									  						// are converted to degrees, e.g. 0.75 × 180 / π ≈
									  						// 42.97; the string is turned back into a Double
									  						// when the Parada is built.
									  						latitude=String.valueOf(json_data_paradas.getDouble("latitude")*180/Math.PI);
									  						longitude=String.valueOf(json_data_paradas.getDouble("longitude")*180/Math.PI);
									  						JSONArray jsonArray_correspondencias=json_data_paradas.getJSONArray("connections");
									  						ArrayList<String> array_corres=new ArrayList<String>();
									  						// The selected line's own id always comes first in
									  						// the connection list, ahead of the stop's listed
									  						// connections, even if it also appears among them.
									  						array_corres.add(aplicacion.getLineaSeleccionada().getIdLinea()); //Add de la propia linea
									  						for(int w=0;w<jsonArray_correspondencias.length();w++){
									  							String corre=jsonArray_correspondencias.getString(w);
									  							array_corres.add(corre);
									  						}
									  						
									  						// Integer.valueOf throws NumberFormatException for a
									  						// non-numeric id, which lands in the inner catch;
									  						// longitude is passed before latitude.
									  						Parada aux=new Parada(Integer.valueOf(id), name_parada, Double.valueOf(longitude), Double.valueOf(latitude), 0.0d, array_corres, null);
															paradas.add(aux);
									  						break;
						  								}
						  								else{
						  									z++;
						  								}
						  							}
						  							
						  						}									
						  						// The line id comes from the journey's own "line"
						  						// field, which the adapter later compares with "-1"
						  						// to pick header rows.
						  						Trayecto aux=new Trayecto(id_linea, Integer.valueOf(id_trayecto), name, s_hora_ini, s_hora_fin, "", null,paradas);													
												Log.d("Paradas", "Paradas"+paradas.size());
												trayectos.add(aux);
												contador_trayectos++;												
						  					}
						  					// Caching on the selected line lets later visits to
						  					// this screen skip the request through the else branch
						  					// at the end.
						  					aplicacion.getLineaSeleccionada().setTrayectos(trayectos);
						  					Log.d("TRAYECTOS", "TRAYECTOS"+aplicacion.getLineaSeleccionada().getTrayectos().size());
						  					CustomAdapter adapter= new CustomAdapter(InfoLineasTrayectos.this , R.layout.custom_row_view_tray, aplicacion.getLineaSeleccionada().getTrayectos());
						  					ListView myList = (ListView)findViewById(R.id.listatrayectos);	
						  					myList.setAdapter(adapter);
						  				} catch (Exception e) {
						  					e.printStackTrace();
						  					aplicacion.alert2(r.getString(R.string.aviso),r.getString(R.string.imposibleConectar), InfoLineasTrayectos.this);
						  				}
					        		}else{
										aplicacion.alert2(r.getString(R.string.aviso),r.getString(R.string.imposibleConectar), InfoLineasTrayectos.this);		
				        			}
					        	} catch (Exception e){	
									e.printStackTrace();
									aplicacion.alert2(r.getString(R.string.aviso),r.getString(R.string.imposibleConectar), InfoLineasTrayectos.this);		
					        	}
					        }else{
								// Only a null or empty reply gets this dialog with a retry button;
								// error codes and parse failures above get the plain alert.
								android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(InfoLineasTrayectos.this);
								builder.setTitle(r.getString(R.string.aviso));
								builder.setMessage(r.getString(R.string.imposibleConectar));
								builder.setNegativeButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												
												dialog.cancel();
											}
										});
								builder.setPositiveButton(r.getString(R.string.reintentar),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												// reintentar starts its login request before the
												// dialog closes.
												reintentar();
												dialog.cancel();
											}
										});									
								android.support.v7.app.AlertDialog dialog = builder.create();
								dialog.setOnShowListener(new DialogInterface.OnShowListener() {
									
									@Override
									public void onShow(DialogInterface dialog) {
										Button negativeButton = ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
										negativeButton.invalidate(); //Este es el "truco"
									}
								}); 
								dialog.show();
								// The buttons are coloured only after show(), because
								// AlertDialog.getButton returns null until the dialog has been
								// shown.
								dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
								dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
							}
				        }
				    };
					
				} catch (Exception e) {
					e.printStackTrace();
				}			
			}else{
				// Cached journeys are bound straight away, with no request and no loading dialog.
				CustomAdapter adapter= new CustomAdapter(InfoLineasTrayectos.this , R.layout.custom_row_view_tray, aplicacion.getLineaSeleccionada().getTrayectos());						
				ListView myList = (ListView)findViewById(R.id.listatrayectos);	
				myList.setAdapter(adapter);				
			}
	}
	
	/**
	 * Renders each Trayecto either as a section header or as a tappable journey row; it keeps its
	 * own reference to the list it indexes by position.
	 */
	private class CustomAdapter extends ArrayAdapter<Trayecto> {

		private ArrayList<Trayecto> items;
	    private LayoutInflater inflater;
	    public CustomAdapter(Context context, int textViewResourceId, ArrayList<Trayecto> items) {
	            super(context, textViewResourceId, items);
	            this.items = items;
	            inflater = (LayoutInflater)InfoLineasTrayectos.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }

		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			try {				
				final Trayecto o = items.get(position);
				
				System.out.println("id: "+o.getIdLinea()+" color: "+aplicacion.getLineaSeleccionada().getColor());
				// Entries whose line id is "-1" are drawn as section headers in the line's colour.
				if(o.getIdLinea().equals("-1")){
					convertView = inflater.inflate(R.layout.header_trayectos, null);
		            TextView dist = (TextView) convertView.findViewById(R.id.textotrayecto);
		            dist.setText(o.getNombre());
		            // Only the exact lowercase string "#ffff00" gets black text; "#FFFF00" or any
		            // other colour gets white.
		            if(aplicacion.getLineaSeleccionada().getColor().equals("#ffff00")){
		            	dist.setTextColor(Color.parseColor("#000000"));
		            }
		            else{
		            	dist.setTextColor(Color.parseColor("#FFFFFF"));
		            }
		            LinearLayout fondo = (LinearLayout) convertView.findViewById(R.id.fondo);
		            fondo.setBackgroundColor(Color.parseColor(aplicacion.getLineaSeleccionada().getColor()));
		            
				}
				
				else{
				 	convertView = inflater.inflate(R.layout.custom_row_view_tray, null);
		            TextView dist = (TextView) convertView.findViewById(R.id.text);
		            dist.setText(o.getNombre());
					

					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The tapped journey is stored on the application object before the
							// next activity starts.
							aplicacion.setTrayectoSeleccionado(o);
							// pantalla_origen selects the target: "tiempos" opens
							// TiemposLlegadaListaMapa, "viaje" opens TiemposViajeParadasLista, and
							// any other value opens InfoLineasParadasLista.
							if(aplicacion.pantalla_origen.equals("tiempos")){								
								Intent intent = new Intent(getBaseContext(), TiemposLlegadaListaMapa.class);
								startActivityForResult(intent, 0);
							}	
							else if(aplicacion.pantalla_origen.equals("viaje")){
								startActivityForResult(new Intent(getBaseContext(), TiemposViajeParadasLista.class), 0);
							}
							else{								
								Intent intent = new Intent(getBaseContext(), InfoLineasParadasLista.class);
								startActivityForResult(intent, 0);
							}
						}
					});
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return convertView;
		}
	}

	/**
	 * The action bar's home (up) button behaves like the back button.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {		    		    	
	        case android.R.id.home:
	            onBackPressed();
	            break;

	    }
		return super.onOptionsItemSelected(item);
	}	
}
