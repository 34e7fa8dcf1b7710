/*
 * Shows the lines as a coloured list and lets the user pick a stop by name through an autocomplete
 * field. onCreate calls cargarLineas, which either uses the lines cached on the application object
 * or fetches them with a "getLines" request, then sorts, caches and lists them before calling
 * cargarParadas. cargarParadas does the same for stops with "getAllStops". Choosing a suggestion
 * opens FichaParada and tapping a row opens InfoLineasTrayectos, each after storing the selection
 * on the application object. If the lines request returns nothing, the retry button runs
 * reintentar, which authenticates, saves a new sessionKey and calls cargarLineas again.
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
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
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
import com.bratevio.castrourdiales.clases.Parada;
import com.bratevio.castrourdiales.infolineas.InfoLineasTrayectos;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TiemposLlegadaBuscarParada extends AppCompatActivity {

	/**
	 * Shared cache between screens: lines, stops and the current selections are read and written
	 * here, so a later visit skips the network for whichever list is already non-empty.
	 */
	VelezAplicacion aplicacion;
	Resources r;
	AutoCompleteTextView nombre_parada;
	/**
	 * Holds the latest request. reintentar, cargarLineas and cargarParadas each overwrite it, and
	 * their callbacks read the result back from this field rather than from a parameter.
	 */
	LlamadaPost llamadapost;
	boolean errorConexion=false;
	boolean entra=false;
	AlertDialog alert;
	/**
	 * Source list for the autocomplete. cargarParadas appends stop names to it and nothing in this
	 * class clears it, so it grows with each call of that method.
	 */
	private List<String> paradas_String = new ArrayList<String>();
	private static final String TAG = "TiemposLlegadaBuscarParada";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.tiemposllegadabuscarparada);
			aplicacion = (VelezAplicacion) getApplication();
			r = getResources();
			Bundle bundleFrebase = new Bundle();
			bundleFrebase.putString(FirebaseAnalytics.Param.ITEM_ID, "TiemposLlegadaBuscarParada");
			bundleFrebase.putString(FirebaseAnalytics.Param.ITEM_NAME, "TiemposLlegadaBuscarParada");
			bundleFrebase.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "trackScreen");
			aplicacion.getFirebase().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundleFrebase);
			getSupportActionBar().setTitle("");
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			android.support.v7.app.ActionBar bar = getSupportActionBar();
			LayoutInflater inflator = getLayoutInflater();
			View v = inflator.inflate(R.layout.cabecera_principal2, null);
			bar.setCustomView(v);
			bar.setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
			bar.setDisplayUseLogoEnabled(true);
			bar.setDisplayShowTitleEnabled(false);
			bar.setDisplayShowHomeEnabled(true);
			bar.setDisplayHomeAsUpEnabled(true);
			nombre_parada = (AutoCompleteTextView) findViewById(R.id.nombre_parada);

			Typeface tpc = Typeface.createFromAsset(getAssets(),
					"fonts/CenturyGothic.ttf");
			nombre_parada.setTypeface(tpc);
			nombre_parada.setHint(getResources().getString(R.string.buscarnombrecodigo));
			// Starts the load chain. nombre_parada is already assigned at this point, which the
			// cached branch of cargarParadas relies on because it uses the field without looking
			// it up again.
			cargarLineas();
		}catch (Exception e){
			// getApplication is read again because the exception may have been thrown before
			// aplicacion was assigned. Any setup failure, such as a font that cannot be loaded,
			// ends in reiniciar.
			aplicacion = (VelezAplicacion) getApplication();
			aplicacion.reiniciar();

		}
	}


	/**
	 * On errorId 0, re-authenticates and stores the returned sessionKey in preferences before
	 * calling cargarLineas, so the next getLines and getAllStops requests carry the new key. A
	 * different errorId, an unparsable reply or an empty reply shows the "cannot connect" alert
	 * and stops there.
	 */
	public void reintentar(){

		try {
			String userName="YOUR_USERNAME";
			String password="YOUR_PASSWORD";
			String szJson="";
			String szPassword="";
			int domain=14;
			byte[] byteData;
            byteData = password.getBytes("UTF-8");
            // Base64.DEFAULT ends its output with a line break and wraps long output, so the
            // replaces leave one unbroken string. For example "abc" encodes to "YWJj\n" and is
            // sent as "YWJj".
            szPassword = Base64.encodeToString(byteData, Base64.DEFAULT).replace("\n", "").replace("\r", "");

            JSONObject json=new JSONObject();
            json.put("username",userName);
            json.put("password",szPassword);
            json.put("domain",domain);

			llamadapost=new LlamadaPost("authenticate",json.toString(), 10000,true,getResources().getString(R.string.cargando),null,null,TiemposLlegadaBuscarParada.this);
			llamadapost.execute("");
			llamadapost.completionCode = new AsyncListener() {
				@Override
				public void onComplete() {
					String resultado= llamadapost.getResultado();
					JSONObject json;
					// The callback closes the progress dialog itself whenever the request still
					// reports loading, before the reply is inspected.
					if(llamadapost.isLoading()){
						llamadapost.quitarProgressDialog();
					}
					if(resultado!=null && !resultado.equals("")){
						try {
							json=new JSONObject(resultado);
							int errorId=json.getInt("errorId");
							if(errorId==0){
								BratevioUtils.setPreferencias("sessionKey",json.getString("sessionKey"),TiemposLlegadaBuscarParada.this);
								cargarLineas();
							}else{
								aplicacion.alert2(r.getString(R.string.aviso),r.getString(R.string.imposibleConectar),TiemposLlegadaBuscarParada.this);
							}
						} catch (Exception e1) {
							e1.printStackTrace();
							aplicacion.alert2(r.getString(R.string.aviso),r.getString(R.string.imposibleConectar),TiemposLlegadaBuscarParada.this);
						}
					}else{
						aplicacion.alert2(r.getString(R.string.aviso),r.getString(R.string.imposibleConectar),TiemposLlegadaBuscarParada.this);
					}
				}
			};
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	

	/**
	 * Only an empty cached list triggers a request; a non-empty one is reused as it is. On success
	 * the parsed lines are sorted, stored, and bound to listaLineas from the stored list. Only
	 * then are stops requested, so in this path stops are loaded only after lines succeed.
	 */
	public void cargarLineas(){
		if(aplicacion.getLineas().size()==0){

			try {
				JSONObject json=new JSONObject();
				json.put("sessionKey",BratevioUtils.getPreferencias("sessionKey","",TiemposLlegadaBuscarParada.this));

				llamadapost=new LlamadaPost("getLines",json.toString(), 10000,true,getResources().getString(R.string.cargando),null,null,TiemposLlegadaBuscarParada.this);
				llamadapost.execute("");
				llamadapost.completionCode = new AsyncListener() {
					@Override
					public void onComplete() {
						String resultado= llamadapost.getResultado();
						Log.d("RES","RES:"+resultado);
						JSONObject json;
						if(llamadapost.isLoading()){
							llamadapost.quitarProgressDialog();
						}
						if(resultado!=null && !resultado.equals("")){

							try {
								json=new JSONObject(resultado);
								int errorId=json.getInt("errorId");
								if(errorId==0){
									ArrayList<Linea> lineasaux=new ArrayList<Linea>();
									// "lines" is read as a string and parsed again as an array. A
									// missing field or a non-array value throws into the catch
									// below, which shows the alert and loads no stops.
									JSONArray jsonArray = new JSONArray(json.getString("lines"));
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject json_data = jsonArray.getJSONObject(i);
										String id=json_data.getString("id");
										String name=json_data.getString("name");
										String label=json_data.getString("shortName");
										String color=json_data.getString("color");
										String tipo=String.valueOf(json_data.getString("active"));
										Linea aux = new Linea(id,label,name,color,"#FFFFFF",tipo, null);
										lineasaux.add(aux);						
									}
									// The list is sorted before caching, so later visits that
									// reuse the cache see the same order.
									Collections.sort(lineasaux, new CustomComparator());
									aplicacion.setLineas(lineasaux);
									CustomAdapter adapter = new CustomAdapter(TiemposLlegadaBuscarParada.this, R.layout.custom_row_view_buscarparada,aplicacion.getLineas());
									ListView myList=(ListView)findViewById(R.id.listaLineas);
									myList.setAdapter(adapter);
									cargarParadas();
								}else{
									aplicacion.alert2(r.getString(R.string.aviso),r.getString(R.string.imposibleConectar),TiemposLlegadaBuscarParada.this);
									
									
								}	
								
							} catch (Exception e1) {
								e1.printStackTrace();
								aplicacion.alert2(r.getString(R.string.aviso),r.getString(R.string.imposibleConectar),TiemposLlegadaBuscarParada.this);
							}	
							

						}else{
							// Only a null or empty reply gets this dialog with a retry button. A
							// non-zero errorId or a parse failure gets the plain alert with no
							// retry.
							android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(TiemposLlegadaBuscarParada.this);
							builder.setTitle(r.getString(R.string.aviso));
							builder.setMessage(r.getString(R.string.imposibleConectar));
							builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
							builder.setPositiveButton(r.getString(R.string.reintentar), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									reintentar();
									dialog.cancel();
								}
							});
							final android.support.v7.app.AlertDialog dialog = builder.create();
							dialog.setOnShowListener(new DialogInterface.OnShowListener() {
								@Override
								public void onShow(DialogInterface dialog) {
									Button button = ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
									button.invalidate();
								}
							});
							dialog.show();
							// getButton returns the buttons only after the dialog has been shown,
							// so their text colour is set after dialog.show().
							Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
							b.setTextColor(Color.BLACK);
							b = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
							b.setTextColor(Color.BLACK);
						}
					}
				};
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}else{
			entra=true;
			// In the cached branch stops are bound before the line adapter is set. Neither step
			// reads the other's result.
			cargarParadas();
			CustomAdapter adapter = new CustomAdapter(TiemposLlegadaBuscarParada.this, R.layout.custom_row_view_buscarparada,aplicacion.getLineas());
			ListView myList=(ListView)findViewById(R.id.listaLineas);
			myList.setAdapter(adapter);
		}
		
	}
	
	/**
	 * Mirrors cargarLineas for stops: an empty cache triggers "getAllStops", otherwise the cached
	 * stops are used directly. In both cases the stop names are appended to paradas_String and
	 * bound to the autocomplete, whose item click passes the chosen name to ir_a_parada.
	 */
	public void cargarParadas(){
		Log.d("cargarParadas","cargarParadas");
		if(aplicacion.getTodasParadas().size()==0){
			try{
				JSONObject json=new JSONObject();
				json.put("sessionKey",BratevioUtils.getPreferencias("sessionKey","",TiemposLlegadaBuscarParada.this));

				llamadapost=new LlamadaPost("getAllStops",json.toString(), 10000,true,getResources().getString(R.string.cargando),null,null,TiemposLlegadaBuscarParada.this);
				llamadapost.execute("");
				llamadapost.completionCode = new AsyncListener() {
					@Override
					public void onComplete() {
						String resultado= llamadapost.getResultado();
						Log.d("RES","RES:"+resultado);
						JSONObject json;
						if(llamadapost.isLoading()){
							llamadapost.quitarProgressDialog();
						}
						if(resultado!=null && !resultado.equals("")){
							
							try {
								json=new JSONObject(resultado);
								int errorId=json.getInt("errorId");
								if (errorId == 0) {
									try{
										ArrayList<Parada> paradas=new ArrayList<Parada>();
										JSONArray jsonArray_paradas = new JSONArray(json.getString("stops"));
										for(int j=0;j<jsonArray_paradas.length();j++){
											JSONObject json_data_paradas = jsonArray_paradas.getJSONObject(j);
											String id=json_data_paradas.getString("id");
											String name_parada=json_data_paradas.getString("name");
											// the service sends coordinates in radians
											String latitude=String.valueOf(json_data_paradas.getDouble("latitude")*180.0/Math.PI);
											// Worked conversion: a value of 1.0 from the service
											// becomes 57.29577951308232 degrees. It is kept as a
											// string and parsed back with Double.valueOf below.
											String longitude=String.valueOf(json_data_paradas.getDouble("longitude")*180.0/Math.PI);
											JSONArray jsonArray_correspondencias = json_data_paradas.getJSONArray("connections");
											ArrayList<String> array_corres=new ArrayList<String>();
											for(int z=0;z<jsonArray_correspondencias.length();z++){
												String corre=jsonArray_correspondencias.getString(z);
												array_corres.add(corre);
											}
											Parada aux;
											// The id must be an integer string or Integer.valueOf
											// throws. Longitude is passed before latitude, and the
											// third number is 0 for every stop.
											aux = new Parada(Integer.valueOf(id),name_parada,Double.valueOf(longitude),Double.valueOf(latitude),Double.valueOf(0),array_corres,null);
											paradas.add(aux);						
										}
										// The cache is replaced only when every stop parsed. A
										// single bad stop aborts the loop, keeps the previous
										// cached list and shows the alert.
										aplicacion.setTodasParadas(paradas);
									}catch(Exception e){
										aplicacion.alert2(r.getString(R.string.aviso),r.getString(R.string.imposibleConectar),TiemposLlegadaBuscarParada.this);

									}
							
							
									// The inner catch does not return, so even after a parse
									// failure execution continues here and binds whatever stops
									// are cached, possibly none, to the autocomplete.
									for(int i=0;i<aplicacion.getTodasParadas().size();i++){
										Parada p = aplicacion.getTodasParadas().get(i);
										paradas_String.add(p.getNombre());
									}
													
									nombre_parada = (AutoCompleteTextView) findViewById(R.id.nombre_parada);
									nombre_parada.setBackgroundColor(Color.parseColor("#ffffff"));
									ArrayAdapter<String> spinner_adapter = new ArrayAdapter<String>(TiemposLlegadaBuscarParada.this,  R.layout.simple_spinner_dropdown_item, android.R.id.text1,paradas_String);
									nombre_parada.setAdapter(spinner_adapter);
									// The suggestion's text is passed on rather than its position,
									// because filtering while typing changes positions relative to
									// paradas_String.
									nombre_parada.setOnItemClickListener(new AdapterView.OnItemClickListener(){
										public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										Log.d("Pincha", "Pincha" + id);
										Log.d("Pincha", "Pincha" + parent.getItemAtPosition(position).toString());
										ir_a_parada(parent.getItemAtPosition(position).toString());
										}
									});
								}else{
									aplicacion.alert2(r.getString(R.string.aviso),r.getString(R.string.imposibleConectar),TiemposLlegadaBuscarParada.this);
									
								}
							} catch (Exception e1) {
								e1.printStackTrace();
								aplicacion.alert2(r.getString(R.string.aviso),r.getString(R.string.imposibleConectar),TiemposLlegadaBuscarParada.this);
							}	

						}else{
							aplicacion.alert2(r.getString(R.string.aviso),r.getString(R.string.imposibleConectar),TiemposLlegadaBuscarParada.this);
						}
					}
				};
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}else{
						
			// Same binding as in the network callback, but using the nombre_parada found in
			// onCreate.
			for(int i=0;i<aplicacion.getTodasParadas().size();i++){
				Parada p = aplicacion.getTodasParadas().get(i);
				paradas_String.add(p.getNombre());
			}
			
			nombre_parada.setBackgroundColor(Color.parseColor("#ffffff"));
			ArrayAdapter<String> spinner_adapter = new ArrayAdapter<String>(TiemposLlegadaBuscarParada.this,  R.layout.simple_spinner_dropdown_item, android.R.id.text1,paradas_String);
			nombre_parada.setAdapter(spinner_adapter);
			nombre_parada.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d("Pincha", "Pincha" + id);
				Log.d("Pincha", "Pincha" + parent.getItemAtPosition(position).toString());
				ir_a_parada(parent.getItemAtPosition(position).toString());
				}
			});
		}					
	}
	
	/**
	 * Looks the stop up by exact, case-sensitive name in the cached list. The first match wins
	 * when names repeat, and a name with no match does nothing. The line selection is set to null
	 * before FichaParada starts.
	 */
	public void ir_a_parada(String parada){
		
		Log.d("Cod parada", "Cod parada" + parada);
		for (int i = 0; i < aplicacion.getTodasParadas().size(); i++) {	
			Parada p = aplicacion.getTodasParadas().get(i);
			if(parada.equals(String.valueOf(p.getNombre()))){
				Log.d("Entra", "Entra");
				aplicacion.setParadaSeleccionada(p);
				aplicacion.setLineaSeleccionada(null);
				Intent intent = new Intent(getBaseContext(), FichaParada.class);
				// Request code 1 marks a stop launch; line rows use 0.
				startActivityForResult(intent, 1);
				break;
			}
		}
	}
	
	/**
	 * The home arrow enabled in onCreate is routed to onBackPressed, and the call to super still
	 * runs afterwards for every item.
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

	/**
	 * Row adapter over the cached lines. Each row is painted in the line's colour, shows its name
	 * and a generated label icon, and opens InfoLineasTrayectos for that line when tapped.
	 */
	private class CustomAdapter extends ArrayAdapter<Linea> {

		private ArrayList<Linea> items;
		private LayoutInflater inflater;

		public CustomAdapter(Context context, int textViewResourceId,
							 ArrayList<Linea> objects) {
			super(context, textViewResourceId, objects);
			items = objects;
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is never reused, so icono
			// starts empty and the addView below never stacks a second icon.
			View v = inflater
					.inflate(R.layout.custom_row_view_buscarparada, null);

			try{
				final Linea o = items.get(position);
				TextView nombre = (TextView) v.findViewById(R.id.text);
				// Color.parseColor throws IllegalArgumentException on a colour string it cannot
				// read. The catch below then returns the row with only the steps completed so far.
				nombre.setBackgroundColor(Color.parseColor(o.getColor()));
				nombre.setTextColor(Color.parseColor(o.getFontColor()));
				v.setBackgroundColor(Color.parseColor(o.getColor()));
				Log.d("Nombre linea", "Nombre linea: "+o.getNombre());
				nombre.setText(o.getNombre());

				LinearLayout icono = (LinearLayout) v.findViewById(R.id.icono);
				android.util.DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);	 
				TextView ic=null;		
		    	// Low-density screens pass 15 as the last argument and every other density passes
		    	// 60; the size argument is aplicacion.resize(70) in all four branches.
		    	switch (metrics.densityDpi) {
				case DisplayMetrics.DENSITY_LOW:
					ic = aplicacion.generarIconoLinea2(o.getLabel(),o.getFontColor(), o.getColor(), aplicacion.resize(70),15);
					break;
				case DisplayMetrics.DENSITY_MEDIUM:
					ic = aplicacion.generarIconoLinea2(o.getLabel(),o.getFontColor(), o.getColor(), aplicacion.resize(70),60);
					break;
				case DisplayMetrics.DENSITY_HIGH:
					ic = aplicacion.generarIconoLinea2(o.getLabel(),o.getFontColor(), o.getColor(), aplicacion.resize(70),60);
					break;
				default:
					ic = aplicacion.generarIconoLinea2(o.getLabel(),o.getFontColor(), o.getColor(), aplicacion.resize(70),60);
					break;
				}
		    	icono.addView(ic);
				// The listener captures o, the Linea at this position, and stores it as the
				// selected line before starting InfoLineasTrayectos with request code 0.
				v.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						aplicacion.setLineaSeleccionada(o);
						Intent intent = new Intent(getBaseContext(),InfoLineasTrayectos.class);
						startActivityForResult(intent, 0);
					}
				});
			}catch(Exception e){
				e.printStackTrace();
			}		
			return v;
		}

	}
	
	/**
	 * Orders lines by the compareTo of their getIdLinea values. It is used only by the sort in
	 * cargarLineas.
	 */
	public class CustomComparator implements Comparator<Linea> {
		@Override
		public int compare(Linea o1, Linea o2) {
			return o1.getIdLinea().compareTo(o2.getIdLinea());
		}
	}
			
}
