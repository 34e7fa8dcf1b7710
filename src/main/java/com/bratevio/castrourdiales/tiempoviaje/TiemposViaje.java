/*
 * Shows a ride in progress on one line. The stops from the chosen boarding stop to the chosen
 * destination are listed, and every five minutes a background task asks an estimations web service
 * which stop the chosen vehicle is approaching and how long it needs to reach the destination.
 * onCreate builds the stop list and starts a Handler loop, and each run of that loop launches
 * TaskEstimaciones. The task's background step fills shared fields (next stop, change flag,
 * arrival flag, error flag, remaining time) through PostEstimaciones. Its UI step then re-sets the
 * list adapter, so that CustomAdapter.getView reads those fields to place the bus icon, count the
 * remaining stops and raise the end-of-trip alert. Polling stops in onDestroy or through
 * continuarDesdeAlert.
 */
package com.bratevio.castrourdiales.tiempoviaje;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bratevio.castrourdiales.BratevioUtils;
import com.bratevio.castrourdiales.Principal;
import com.bratevio.castrourdiales.R;
import com.bratevio.castrourdiales.TextViewPlus;
import com.bratevio.castrourdiales.VelezAplicacion;
import com.bratevio.castrourdiales.clases.Estimacionesrow;
import com.bratevio.castrourdiales.clases.Parada;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class TiemposViaje extends AppCompatActivity {
	public VelezAplicacion aplicacion;
	ListView lista;
	/**
	 * Indexes of the boarding and destination stops within the selected trip's stop list. onCreate
	 * copies the stops between them, both ends included.
	 */
	public int index_start, index_final;
	public  ArrayList<String> paradasList;
	/**
	 * Stops actually shown and polled, in travel order. The background task walks it front to
	 * back, and getView indexes it by row position.
	 */
	private  ArrayList<Parada> paradasListAdapter;
	public TextView paradaInicioTextView;
	private Resources r;
	boolean primeravez ;
	/**
	 * Set by the background task when no stop in the list reports the chosen vehicle and no
	 * connection error occurred. getView consumes it and clears it on the first row it draws.
	 */
	private boolean llegadaUltimaParada ;
	private boolean tiempoViajeFinalizado;
	/**
	 * Raised when the stop where the vehicle was found differs from the one found on the previous
	 * poll. getView clears it once it has marked the matching row.
	 */
	private boolean paradaCambiada;
	/**
	 * Reset at the start of each poll and set by getEstimaciones on a null, empty or unreadable
	 * reply. This keeps a network failure from being taken as the vehicle having passed the last
	 * stop.
	 */
	private boolean errorConexion;
	public AutoCompleteTextView nombre_parada_final;
	private static final String TAG = "TiemposViaje";
	private Handler mHandler;
	/**
	 * Row position that carries the bus icon; -1 means no row is marked. onPostExecute resets it
	 * to -1 before a redraw, so only the newly matched row gets it.
	 */
	int position_changed ;
	private  long mInterval = 5 * 60 * 1000; // 5 minutes
	private ArrayList<Estimacionesrow> estimaciones;
	private String tiempoRestante;
	private TextView tiempoRestanteText;
	private TextView paradasRestantesText;
	/**
	 * True only between a successful match in doInBackground and the following onPostExecute,
	 * which resets it so the next poll searches again.
	 */
	private boolean ParadaEncontrada;
	/**
	 * Compared by reference with paradaProxima. Both hold objects taken from paradasListAdapter,
	 * so the same stop found on two polls counts as no change.
	 */
	private Parada anteriorParada;
	private Parada paradaProxima;
	/**
	 * Starts as the full list size and later becomes the list size minus the matched row position.
	 * For example, 8 stops with the vehicle at row 3 gives 5.
	 */
	private int paradasRestantes;	
	private final String URLBASE="https://apps.alsa.es/gdws/api/rti/";
	/**
	 * Holds the most recently created instance, so the static continuarDesdeAlert can stop that
	 * screen's polling and navigate from it.
	 */
	private static TiemposViaje puntero;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tiemposviaje);
		this.setupActionbar();		
		aplicacion = (VelezAplicacion) getApplication();
		puntero = this;
		Parada paradaInicioSeleccionada=aplicacion.getParadaSeleccionada();
		Parada paradaFinalSeleccionada= aplicacion.getParadaFinalSeleccionada();
		paradaInicioSeleccionada.getNombre();

		paradasList = new ArrayList<String>();
		paradasListAdapter = new ArrayList<Parada>();
		r=getResources();
		paradaCambiada = false;
		primeravez=true;
		llegadaUltimaParada=false;
		ParadaEncontrada=false;
		position_changed = -1;
		anteriorParada = null;
		paradaProxima = null;
		
		Bundle bundleFrebase = new Bundle();
        bundleFrebase.putString(FirebaseAnalytics.Param.ITEM_ID, "TiemposViaje");
        bundleFrebase.putString(FirebaseAnalytics.Param.ITEM_NAME, "TiemposViaje");
        bundleFrebase.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "trackScreen");
        aplicacion.getFirebase().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundleFrebase);
		
		LinearLayout ic_layout=(LinearLayout) findViewById(R.id.icono);		
		TextView icono=aplicacion.generarIconoLinea(aplicacion.getLineaSeleccionada().getLabel(),aplicacion.getLineaSeleccionada().getColor(),"#ffffff",aplicacion.resize(70),aplicacion.getLineaSeleccionada().getTipo(),60);
		ic_layout.addView(icono);

		LinearLayout contenedor = (LinearLayout) findViewById(R.id.fila);
		contenedor.setBackgroundColor(Color.parseColor(aplicacion.getLineaSeleccionada().getColor()));
		tiempoRestanteText  = (TextView) findViewById(R.id.tiempoRestante);
		paradasRestantesText =  (TextView) findViewById(R.id.paradasRestantes);

		TextViewPlus destino = (TextViewPlus) findViewById(R.id.textoDestino2);
	    destino.setText(aplicacion.getParadaFinalSeleccionada().getNombre());
	    
	    TextViewPlus sentido = (TextViewPlus) findViewById(R.id.textoSentido2);
	    sentido.setText(aplicacion.getTrayectoSeleccionado().getNombre());
	    
		LinearLayout fila = (LinearLayout) findViewById(R.id.fila);
		fila.setBackgroundColor(Color.parseColor(aplicacion.getLineaSeleccionada().getColor()));
	    
		List<Parada> paradasLista=aplicacion.getTrayectoSeleccionado().getParadas();
		// indexOf finds the selected stops by equals within the trip's list. If the destination
		// index is lower than the boarding index, the loop below adds nothing and the list stays
		// empty.
		index_start =paradasLista.indexOf(paradaInicioSeleccionada);
		index_final=paradasLista.indexOf(paradaFinalSeleccionada);		
		for (int i = index_start; i <= index_final; i++)			
		{
			 Parada p=aplicacion.getTrayectoSeleccionado().getParadas().get(i);			 
			 paradasListAdapter.add(p);
		}
		
		// Until the first poll locates the vehicle, every listed stop counts as remaining.
		paradasRestantes  = paradasListAdapter.size();
		
		lista = (ListView) findViewById(R.id.listatrayectosBordo);		
		CustomAdapter paradasAdapter = new CustomAdapter(this.getApplicationContext(), R.layout.custom_row_info_paradas_tiempos_viaje, paradasListAdapter);		
		lista.setAdapter(paradasAdapter);
		mHandler = new Handler();
		// Runs the first poll immediately. The runnable then reposts itself every mInterval.
		startRepeatingTask(); // 5 minutes by default

	}

	/**
	 * Shows the end-of-trip alert only after getView has set the flag. The call is wrapped in
	 * runOnUiThread so the dialog is always built on the UI thread.
	 */
	private void tiempoViajeFinalizado() 
	{
		if (this.tiempoViajeFinalizado==true) 
		{			
			 runOnUiThread(new Runnable() {
			
				@Override
				public void run() {
					aplicacion.alertContinuarDesdeAlert(r.getString(R.string.aviso), r.getString(R.string.viaje_finalizado), TiemposViaje.this);
				}
				
			});
		}
	}

	// Los avisos de la tarea en segundo plano se muestran en el hilo de la interfaz
	private void avisarSinConexion()
	{
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				aplicacion.alert2(r.getString(R.string.aviso), r.getString(R.string.imposibleConectar), TiemposViaje.this);
			}

		});
	}

	private void setupActionbar()
	{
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

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){		
		switch(item.getItemId()){
		case android.R.id.home:
			this.onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sends params as a JSON POST body to the base URL plus metodo, with TimeOut in milliseconds
	 * as the connection timeout. Returns the body on HTTP 200, "" for any other status or a
	 * missing body, and null when building the request or executing it throws.
	 */
	public String PostEstimaciones(String metodo, int TimeOut, String params)
	{
		DefaultHttpClient client;
		HttpPost requestw;
		try
		{						
		// Params is a JSON encoded as string

		HttpParams my_httpParams = new BasicHttpParams();
		// Tiempo de espera para probar el endpoint
		HttpConnectionParams.setConnectionTimeout(my_httpParams, TimeOut);

		// Instantiate the custom HttpClient
		client = new DefaultHttpClient(my_httpParams);

		// A stored "urlBase" preference overrides URLBASE. URLBASE already ends in a slash, so
		// appending "getEstimations" forms the endpoint path.
		String urlBase = BratevioUtils.getPreferencias("urlBase", URLBASE, TiemposViaje.this);
		URI website = new URI(urlBase+metodo);
		Log.d("website", "website:"+urlBase+metodo);
		requestw = new HttpPost(); 
		requestw.setEntity(new StringEntity(params, "UTF-8"));

		requestw.addHeader("content-type", "application/json");
		requestw.addHeader("Accept", "application/json");
		requestw.setURI(website);
		}
		catch (Exception e)
		{
			// A failure while building the client, URI or entity returns null before any network
			// call, and callers treat it like an empty reply.
			return null;
		}
		try
		{
		// Execute the request	
		HttpResponse response = client.execute(requestw);
		String resultado = null;
		int responseCode =response.getStatusLine().getStatusCode();
		HttpEntity entity = response.getEntity();
		// A non-200 answer gives "" rather than null. getEstimaciones still treats both values as
		// no connection.
		if (responseCode == 200 && entity != null)
		{
			resultado=EntityUtils.toString(entity, "UTF-8");
		}
		else
		{
			resultado = "";
		}
		// A new client is created for every call, so its connection manager is shut down before
		// returning to release the connection.
		client.getConnectionManager().shutdown();
		return resultado;		
		}
		catch (Exception e)
		{	
		try{
		client.getConnectionManager().shutdown();
		e.printStackTrace();		
		}catch(Exception ex){}			
		}					
		return null;
	}


	Runnable mStatusChecker = new Runnable() {
		int i=0;
		@Override
		public void run() {               
			try {
				 // An AsyncTask instance can run only once, so each tick creates a new one. A slow
				 // poll can therefore overlap the next one, and both share the activity's fields.
				 new TaskEstimaciones().execute();
			} finally {
				// 100% guarantee that this always happens, even if
				// your update method throws an exception
				mHandler.postDelayed(mStatusChecker, mInterval);
			}
		}
	};

	void startRepeatingTask() {
		mStatusChecker.run(); 
	}
	
	/**
	 * Stops the polling of the last created screen and opens Principal from it. It must not be
	 * called before any instance has run onCreate, because puntero is still null then.
	 */
	public static void continuarDesdeAlert()
	{
		puntero.stopRepeatingTask();
            
        Intent intent = new Intent(puntero.getBaseContext(), Principal.class);
        puntero.startActivityForResult(intent, 0);
		

	}
	

	void stopRepeatingTask() {
		// Removes only the pending repost. A TaskEstimaciones already started runs to its end.
		mHandler.removeCallbacks(mStatusChecker);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();		
		stopRepeatingTask();
	}



	private class TaskEstimaciones extends AsyncTask<String, Float, Integer> 
	{	

		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected Integer doInBackground(String... params)
		{		
			// i counts the stops checked. Whether it reached the list size tells apart "vehicle
			// not found anywhere" from "search stopped early".
			int i =0;
			errorConexion = false;
			// Walks the stops in travel order and stops at the first one whose estimations list
			// the chosen vehicle on the selected trip, which is taken as the next stop.
			while (ParadaEncontrada == false && i <  paradasListAdapter.size() )
			{
				estimaciones = getEstimaciones(paradasListAdapter.get(i));
				if (estimaciones.size() > 0)
				{
					// The remaining time always refers to the destination, not to stop i. Example:
					// stops 0 and 1 return estimations without the vehicle and stop 2 matches.
					// That poll makes three estimation requests plus four destination requests,
					// two for stop 2 because of the repeat inside the match.
					tiempoRestante = getTiempoRestante();
					Estimacionesrow estimacion = aplicacion.getEstimacionSeleccionada();
					for (int j = 0 ; j < estimaciones.size() ;j++)
					{
						// A match needs both the vehicle id from the user's earlier selection and
						// the trip id, compared with ==. The same vehicle on another trip is
						// ignored.
						if (estimacion.getIdVehiculo().equals(estimaciones.get(j).getIdVehiculo()) && aplicacion.getTrayectoSeleccionado().getIdTrayecto() == estimaciones.get(j).getIdTrayecto())
						{
							paradaProxima = paradasListAdapter.get(i);
							tiempoRestante = getTiempoRestante();
							ParadaEncontrada=true;
							if (paradaProxima != anteriorParada)
							{
								anteriorParada=paradaProxima;
								paradaCambiada=true;
							}
						}
					}								
				}
				i+=1;
			}
			
			// "Arrived" is concluded only when every stop was queried, none listed the vehicle and
			// no request failed. The vehicle is then assumed to have passed the destination.
			if (ParadaEncontrada == false && i == paradasListAdapter.size() && !errorConexion) 
			{
				llegadaUltimaParada = true;
			}
			
			// onPostExecute ignores this value and reads the shared fields instead.
			return 0;		
		}
		@Override
		protected void onPostExecute(Integer bytes)
		{
			
			
			// Re-setting the adapter forces getView to run again, and getView is where the arrival
			// flag turns into the finished icon and the alert.
			if( llegadaUltimaParada) 
			{
				CustomAdapter paradasAdapter = new CustomAdapter(getApplicationContext(), R.layout.custom_row_info_paradas_tiempos_viaje, paradasListAdapter);		
				lista.setAdapter(paradasAdapter);
			}
			
			if (ParadaEncontrada) 
			{			
				if(paradaCambiada)
				{
					// Clearing the marked position before the redraw makes getView mark only the
					// row whose id equals paradaProxima.
					position_changed=-1;
					CustomAdapter paradasAdapter = new CustomAdapter(getApplicationContext(), R.layout.custom_row_info_paradas_tiempos_viaje, paradasListAdapter);		
					lista.setAdapter(paradasAdapter);
					
				}
				ParadaEncontrada=false;
				// If the vehicle was absent from the destination's estimations, tiempoRestante
				// still holds the previous value, so the shown time does not change.
				tiempoRestanteText.setText(tiempoRestante);
			}
		}


		/**
		 * Queries the last listed stop, the destination, and stores the chosen vehicle's arrival
		 * text, such as "7 min", in tiempoRestante. The local list shadows the estimaciones field,
		 * so the field filled by getEstimaciones is left as it was.
		 */
		private String getTiempoRestante() {
			try
			{
				JSONObject params = new JSONObject();
				params.put("domain", 14);
				params.put("post", paradasListAdapter.get((paradasListAdapter.size() -1)).getId());
				params.put("itinerary", false);
				params.put("sessionKey", BratevioUtils.getPreferencias("sessionKey","",TiemposViaje.this));
				
				Log.d("PARAMS", "PARAMS:"+params.toString());
				// Uses a 10000 ms connection timeout, the same as getEstimaciones.
				String resultado = PostEstimaciones("getEstimations", 10000, params.toString());
				Log.d("RES", "RES:"+resultado);
				try
				{
					ArrayList<String> lineas_recibidas = new ArrayList<String>();
					JSONObject result = new JSONObject(resultado);
						if(result.getInt("errorId") == 0)
						{
							try
							{
								ArrayList<Estimacionesrow> estimaciones = new ArrayList<Estimacionesrow>();
								JSONArray jsonArray_estimaciones = new JSONArray(result.getString("estimations"));
								for (int j = 0; j < jsonArray_estimaciones.length(); j++)
								{ 
									JSONObject json_estimaciones = jsonArray_estimaciones.getJSONObject(j);
									String name = json_estimaciones.getString("name");
									String destinationName=json_estimaciones.getString("destinationName");
									String arrivalTime = json_estimaciones.getString("arrivalTime");
									String licensePlate = json_estimaciones.getString("licensePlate");
										// A negative arrival time is shown as zero, so "-2"
										// becomes "0 min". A non-numeric value throws, and the
										// inner catch drops the rest of the array.
										Integer at = Integer.valueOf(arrivalTime);
										if (at < 0)
										{
											arrivalTime = "0";
										}

										String linea ="";
										
										// Maps the service's line name to the app's line label by
										// a linear search. When no line matches, the label stays
										// "".
										for (int z = 0; z < aplicacion.getLineas().size(); z++) 
										{
											if (aplicacion.getLineas().get(z).getNombre().equals(name)) 
											{
												linea = aplicacion.getLineas().get(z).getLabel();
												break;
												
											}
										}
										
										if (!lineas_recibidas.contains(linea )) 
										{
											lineas_recibidas.add(linea);
										}
										
										
										
										Log.d("linea", "linea:"+linea );									
										estimaciones.add(new Estimacionesrow(linea  ,arrivalTime+" min" ,"",destinationName,null,null,licensePlate,json_estimaciones.getInt("journey") ));
								}
								Estimacionesrow estimacion = aplicacion.getEstimacionSeleccionada();
								// When several entries match, the last one in the array sets the
								// remaining time.
								for (int k = 0; k < estimaciones.size(); k++) 
								{
									if (estimacion.getIdVehiculo().equals(estimaciones.get(k).getIdVehiculo()) && aplicacion.getTrayectoSeleccionado().getIdTrayecto() == estimaciones.get(k).getIdTrayecto()) 
									{
										tiempoRestante = estimaciones.get(k).getEstimacion();
									}
								}
								
								
						
								Log.d("estimaciones", "estimaciones:"+estimaciones.size());
							}
							catch(Exception e )
							{
								e.printStackTrace();
							}
							
						}
						else
						{
							// A nonzero errorId, or an unparseable reply in the catch below, shows
							// the connection alert but leaves errorConexion untouched.
							avisarSinConexion();
						}
				}
				catch(Exception e)
				{	
					avisarSinConexion();
				}
				
			
			} catch (Exception e ) 
			{
				e.printStackTrace();
			}
			return tiempoRestante;
		}

		/**
		 * Returns the estimations for one stop and also stores them in the estimaciones field. On
		 * any failure the list is empty or partly filled, errorConexion is set and the user is
		 * alerted.
		 */
		public ArrayList<Estimacionesrow> getEstimaciones(Parada parada)
		{			
			try
			{
				// Starts each call from a fresh list, so a failed request yields no stale entries
				// from the previous stop.
				estimaciones = new ArrayList<Estimacionesrow>();
				JSONObject params = new JSONObject();
				params.put("domain", 14);
				params.put("post", parada.getId());
				params.put("itinerary", false);
				params.put("sessionKey", BratevioUtils.getPreferencias("sessionKey","",TiemposViaje.this));
				
				Log.d("PARAMS", "PARAMS:"+params.toString());
				
				
				String resultado = PostEstimaciones("getEstimations", 10000, params.toString());
				Log.d("RES", "RES:"+resultado);
				// null (transport failure) and "" (non-200 reply) both count as a connection
				// error. The dialog is built on the UI thread because this code runs in the
				// background.
				if (resultado==null || resultado.equals("")) 
				{
					errorConexion = true;
					runOnUiThread(new Runnable() {
					@Override
					public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(TiemposViaje.this);
					builder.setTitle(r.getString(R.string.aviso));
					builder.setMessage(r.getString(R.string.imposibleConectar));
					builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					@Override		
					public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					}
					});

					final AlertDialog dialog=builder.create();
					dialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialogo) {
					Button button=((AlertDialog)dialogo).getButton(AlertDialog.BUTTON_NEGATIVE);
					button.invalidate();

					}
					});
					dialog.show();
					// Colors the button after show, because AlertDialog buttons exist only once
					// the dialog is shown.
					dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);

					dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
					}
					});
				}
				else
				{
					try
					{
						ArrayList<String> lineas_recibidas = new ArrayList<String>();
						JSONObject result = new JSONObject(resultado);
							// Any errorId other than 0 is treated as a connection failure, so that
							// stop's empty list cannot trigger the arrival conclusion.
							if(result.getInt("errorId") == 0)
							{
								try
								{
									JSONArray jsonArray_estimaciones = new JSONArray(result.getString("estimations"));
									for (int j = 0; j < jsonArray_estimaciones.length(); j++)
									{ 
										JSONObject json_estimaciones = jsonArray_estimaciones.getJSONObject(j);
										String name = json_estimaciones.getString("name");
										String destinationName=json_estimaciones.getString("destinationName");
										String arrivalTime = json_estimaciones.getString("arrivalTime");
										String licensePlate = json_estimaciones.getString("licensePlate");
										

											Integer at = Integer.valueOf(arrivalTime);
											if (at < 0)
											{
												arrivalTime = "0";
											}

											String linea ="";
											for (int z = 0; z < aplicacion.getLineas().size(); z++) 
											{
												if (aplicacion.getLineas().get(z).getNombre().equals(name)) 
												{
													linea = aplicacion.getLineas().get(z).getLabel();
													break;
													
												}
											}
											
											if (!lineas_recibidas.contains(linea )) 
											{
												lineas_recibidas.add(linea);
											}
											
											
											
											Log.d("linea", "linea:"+linea );									
											// The "journey" value becomes the entry's trip id,
											// which doInBackground compares with the selected
											// trip.
											estimaciones.add(new Estimacionesrow(linea  ,arrivalTime+" min" ,"",destinationName,null,null,licensePlate,json_estimaciones.getInt("journey") ));
									}
									
								
									
							
									Log.d("estimaciones", "estimaciones:"+estimaciones.size());
								}
								catch(Exception e )
								{
									errorConexion = true;
									avisarSinConexion();
								}
								
								

							}
							else
							{
								errorConexion = true;
								avisarSinConexion();
								
								
							}
					}
					catch(Exception e)
					{	
						errorConexion = true;
						avisarSinConexion();
					}
				}
			
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return estimaciones;
		}



	}

	/**
	 * Draws one stop row, then uses the flags set by the background task to mark the vehicle's
	 * position, update the remaining-stop count and finish the trip.
	 */
	private class CustomAdapter extends ArrayAdapter<Parada>{	
		private ArrayList<Parada> items;
		private LayoutInflater inflater;


		public CustomAdapter(Context context, int textViewResourceId, ArrayList<Parada> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {			
			// Ignores convertView and inflates a fresh row each time, so every redraw reflects the
			// current flags.
			View view = inflater.inflate(R.layout.custom_row_info_paradas_tiempos_viaje, null);
			try{
				Parada o = items.get(position);
				TextView nombre = (TextView) view.findViewById(R.id.text);
				nombre.setText(o.getNombre());
				nombre.setTypeface(null,Typeface.NORMAL);
				LinearLayout fila = (LinearLayout) view.findViewById(R.id.fila);
				String contentDescription = o.getId()+" - "+ o.getNombre();
				// The content description combines stop id and name, for example "123 - Plaza",
				// for accessibility services.
				fila.setContentDescription(contentDescription);
				nombre.setTextColor(Color.parseColor("#000000"));
				view.setId(o.getId());
				ImageView icono = (ImageView) view.findViewById(R.id.icono2);
				
				// Only the first row drawn after arrival handles it, because the flag is cleared
				// here. That row then sets the finished state, shows the count and raises the
				// alert.
				if (llegadaUltimaParada)
				{ 
					llegadaUltimaParada=false;
					icono.setImageResource(R.drawable.thdpi);
					tiempoViajeFinalizado=true;
					paradasRestantesText.setText(String.valueOf(paradasRestantes));
					tiempoViajeFinalizado();
				}
				

				// paradaProxima is read only while paradaCambiada is true, and the background task
				// sets both at the same time.
				if (paradaCambiada && o.getId()==paradaProxima.getId()) 
				{
					icono.setImageResource(R.drawable.posicion_bushdpi);
					paradaCambiada = false;
					position_changed = position;
					// Counts the matched row itself: with 6 rows and a match at position 2, 4
					// stops remain.
					paradasRestantes = items.size() - position;
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
						paradasRestantesText.setText(String.valueOf(paradasRestantes));
							
						}
					});

				}

				// The icon drawn last wins. Every row ends with either the bus marker (the
				// remembered position) or the empty marker, and this replaces any icon set above.
				if (position == position_changed)
				{
					icono.setImageResource(R.drawable.posicion_bushdpi);					
				}				
				else
				{
					icono.setImageResource(R.drawable.sin_posicionhdpi);
				}

				icono.setBackgroundColor(Color.parseColor(aplicacion.getLineaSeleccionada().getColor()));
				nombre.setTextColor(Color.parseColor("#000000"));

			}catch(Exception e){
				e.printStackTrace();
			}
			return view;
		}
	}




}
