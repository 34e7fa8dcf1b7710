/*
 * Activity that shows the bus arrival estimates for the stop stored in the application as
 * selected, with line filters the user can switch on and off. onCreate sets up the action bar and
 * calls task_estimaciones, which posts a getEstimations request with the stored session key. On
 * success it rebuilds the estimaciones list, then cargarPantalla fills the stop name, default
 * filters and line icon, and recargarListaEstimaciones shows the filtered rows. An empty response
 * offers a retry: reintentar authenticates, saves a new sessionKey and repeats the request. The
 * stop object's filter list is the shared state that cargarPantalla, filtrarPor and
 * filtrarEstimaciones all read or change.
 */
package com.bratevio.castrourdiales.tiempoviaje;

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

public class TiemposViajeFichaParada extends AppCompatActivity {

	private VelezAplicacion aplicacion;
	private TextViewPlus numero;
	private TextViewPlus nombre;
	/**
	 * Taken from the application in onCreate; its filters and correspondences are changed in
	 * place, so the changes stay on the shared stop object.
	 */
	private Parada parada;
	private Resources r;
	public PullToRefreshListView estimacionList;
	private PullToRefreshListView listaEstimaciones;
	/**
	 * Unfiltered rows from the last successful response; filtering always starts again from this
	 * full list.
	 */
	private ArrayList<Estimacionesrow> estimaciones = new ArrayList<Estimacionesrow>();
	AlertDialog alert;
	ArrayList<HorariosTrayectos> ht = new ArrayList<HorariosTrayectos>();
	int prueba = 0;



	private final static String TAG = "TiemposViajeFichaParada";

	/**
	 * Any exception during setup, including a missing action bar or selected stop, is caught and
	 * handled by restarting the application through reiniciar.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		try {

			super.onCreate(savedInstanceState);
			setContentView(R.layout.tiemposviaje_fichaparada);

			r = getResources();
			aplicacion = (VelezAplicacion) getApplication();
			parada = aplicacion.getParadaSeleccionada();

			// Logs a screen view to Firebase as a SELECT_CONTENT event whose id and name are both
			// the screen name.
			Bundle b = new Bundle();
			b.putString(FirebaseAnalytics.Param.ITEM_ID, "TiemposViajeFichaParada");
			b.putString(FirebaseAnalytics.Param.ITEM_NAME, "TiemposViajeFichaParada");
			b.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "trackScreen");
			aplicacion.getFirebase().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, b);

			getSupportActionBar().setTitle("");
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);

			// Replaces the default title with the custom header layout; DISPLAY_SHOW_CUSTOM is
			// needed for the custom view to appear.
			ActionBar actionBar = getSupportActionBar();
			View actionBarView = getLayoutInflater().inflate(R.layout.cabecera_principal2, null);
			actionBar.setCustomView(actionBarView);
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setDisplayUseLogoEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			// The first load starts here; nothing is drawn from the layout data until the request
			// completes and cargarPantalla runs.
			task_estimaciones();


		} catch (Exception e) {
			aplicacion = (VelezAplicacion) getApplication();
			aplicacion.reiniciar();
		}

	}

	/**
	 * Shared by reintentar and task_estimaciones; each completion listener reads its result back
	 * from this field.
	 */
	LlamadaPost llamadapost;

	/**
	 * Gets a new session key when loading estimates failed. On errorId 0 the key is saved to
	 * preferences and the estimates are requested again; any other outcome shows the
	 * cannot-connect alert.
	 */
	public void reintentar() {
		try {
			String contrasena = "PASSWORD_PLACEHOLDER";
			// Base64.DEFAULT adds line breaks to long output, so CR and LF are removed to keep the
			// value on one line inside the JSON body.
			contrasena = Base64.encodeToString(contrasena.getBytes("UTF-8"), Base64.DEFAULT).replace("\n", "").replace("\r", "");

			JSONObject params = new JSONObject();
			params.put("username", "usuario.ejemplo");
			params.put("password", contrasena);
			params.put("domain", 14);

			// 10000 is the timeout passed to the request, and the loading string is the progress
			// dialog text; the listener below closes that dialog.
			llamadapost = new LlamadaPost("authenticate", params.toString(), 10000, true, this.getResources().getString(R.string.cargando), null, null, this);
			llamadapost.execute("");
			llamadapost.completionCode = new AsyncListener() {
				@Override
				public void onComplete() {
					String resultado = llamadapost.getResultado();

					if (llamadapost.isLoading()) {
						llamadapost.quitarProgressDialog();
					}
					if (resultado == null || resultado.equals("")) {

						aplicacion.alert2(r.getString(R.string.aviso), r.getString(R.string.imposibleConectar), TiemposViajeFichaParada.this);
					} else {

						try {

							JSONObject result = new JSONObject(resultado);

							// errorId 0 is the only value treated as success; a missing errorId
							// throws and goes to the catch below.
							if (result.getInt("errorId") == 0) {

								// Guardamos la nueva clave de sesion y repetimos la consulta
								BratevioUtils.setPreferencias("sessionKey", result.getString("sessionKey"), TiemposViajeFichaParada.this);
								task_estimaciones();

							} else {
								aplicacion.alert2(r.getString(R.string.aviso), r.getString(R.string.imposibleConectar), TiemposViajeFichaParada.this);
							}

						} catch (Exception e) {
							e.printStackTrace();
							aplicacion.alert2(r.getString(R.string.aviso), r.getString(R.string.imposibleConectar), TiemposViajeFichaParada.this);
						}
					}
				}
			};


		} catch (Exception e) {

			e.printStackTrace();
		}

	}


	/**
	 * Requests estimates for the selected stop and, when they arrive, rebuilds the list and
	 * redraws the screen. It is called on create, on pull-to-refresh, from the update button and
	 * after reauthentication.
	 */
	public void task_estimaciones() {

		try {

			JSONObject params = new JSONObject();
			params.put("domain", 14);
			params.put("post", aplicacion.getParadaSeleccionada().getId());
			params.put("itinerary", false);
			// The session key is read from preferences on every call, so a key saved by reintentar
			// is used the next time this runs.
			params.put("sessionKey", BratevioUtils.getPreferencias("sessionKey", "", this));


			llamadapost = new LlamadaPost("getEstimations", params.toString(), 10000, true, this.getResources().getString(R.string.cargando), null, null, this);
			llamadapost.execute("");
			llamadapost.completionCode = new AsyncListener() {
				@Override
				public void onComplete() {
					String resultado = llamadapost.getResultado();

					Log.d("RES", "RES:" + resultado);

					if (llamadapost.isLoading()) {
						llamadapost.quitarProgressDialog();
					}
					// The pull-to-refresh spinner is stopped whether the response succeeded or
					// not; it is null until the list has been loaded once.
					if (listaEstimaciones != null) listaEstimaciones.onRefreshComplete();
					// A null or empty response means no data came back; only this case offers a
					// retry, while a JSON error code just shows an alert.
					if (resultado == null || resultado.equals("")) {
						android.support.v7.app.AlertDialog.Builder alertbox = new android.support.v7.app.AlertDialog.Builder(TiemposViajeFichaParada.this);
						alertbox.setTitle(r.getString(R.string.aviso));
						alertbox.setMessage(r.getString(R.string.imposibleConectar));
						alertbox.setNegativeButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								dialog.cancel();
							}
						});
						// Retry reauthenticates first rather than repeating getEstimations
						// directly.
						alertbox.setPositiveButton(r.getString(R.string.reintentar), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								reintentar();
								dialog.cancel();
							}
						});

						android.support.v7.app.AlertDialog dialog = alertbox.create();
						dialog.setOnShowListener(new DialogInterface.OnShowListener() {

							@Override
							public void onShow(DialogInterface dialog) {

								Button pbutton = ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
								pbutton.invalidate();

							}
						});

						dialog.show();

						// The button colours are set after show() because AlertDialog.getButton
						// returns the buttons only once the dialog has been shown.
						dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
						dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
					} else {

						try {
							ArrayList<String> lineas_recibidas = new ArrayList<String>();
							JSONObject result = new JSONObject(resultado);

							if (result.getInt("errorId") == 0) {

								try {
									// A new list replaces the old one, so repeated refreshes do
									// not add duplicate rows.
									estimaciones = new ArrayList<Estimacionesrow>();

									JSONArray jsonArray_estimaciones = new JSONArray(result.getString("estimations"));
									for(int j =0; j < jsonArray_estimaciones.length(); j++) {

										JSONObject json_estimaciones = jsonArray_estimaciones.getJSONObject(j);
										String name = json_estimaciones.getString("name");
										String destinationName = json_estimaciones.getString("destinationName");
										String arrivalTime = json_estimaciones.getString("arrivalTime");
										String licensePlate = json_estimaciones.getString("licensePlate");

										// Negative minutes are shown as zero, e.g. "-2" becomes "0
										// min". A value that is not a number throws here and ends
										// in the cannot-connect alert.
										Integer at = Integer.valueOf(arrivalTime);
										if (at < 0) {
											arrivalTime = "0";
										}
										String linea = "";
										// Maps the line name from the response to the label of the
										// first known line with that name; with no match the row
										// gets an empty label.
										for(int z =0; z < aplicacion.getLineas().size(); z++) {
											if(aplicacion.getLineas().get(z).getNombre().equals(name))
											{
												linea = aplicacion.getLineas().get(z).getLabel();
												break;
											}
										}

										// Collects each label once, in the order first seen; rows
										// for lines A, B, A give [A, B].
										if(!lineas_recibidas.contains(linea)){
											lineas_recibidas.add(linea);
										}

										Log.d("linea", "linea:" + linea);

										estimaciones.add(new Estimacionesrow(linea, arrivalTime + " min", "", destinationName,licensePlate));
									}

									Log.d("estimaciones", "estimaciones:" + estimaciones.size());

									// Correspondences are filled from the response only when the
									// stop has none yet; later refreshes keep the first set.
									if(parada.getCorrespondencias() == null)
									{
										Log.d("corresp", "corresp null");
										parada.setCorrespondencias(lineas_recibidas);
									}
									cargarPantalla();
								} catch (Exception e) {
									aplicacion.alert2(r.getString(R.string.aviso), r.getString(R.string.imposibleConectar), TiemposViajeFichaParada.this);
								}



							} else {
								aplicacion.alert2(r.getString(R.string.aviso), r.getString(R.string.imposibleConectar), TiemposViajeFichaParada.this);
							}
						} catch (Exception e) {
							aplicacion.alert2(r.getString(R.string.aviso), r.getString(R.string.imposibleConectar), TiemposViajeFichaParada.this);
						}
					}
				}
			};

		} catch (Exception e) {

		e.printStackTrace();
		}

	}


	/**
	 * Fills the stop name and line icon, then reloads the list. It must run after estimaciones is
	 * built, and the stop needs correspondences when no line is selected.
	 */
	public void cargarPantalla()
	{
		nombre = (TextViewPlus) findViewById(R.id.nombreparada);
		String s_parada = getResources().getString(R.string.parada);
		nombre.setText(s_parada.toUpperCase() + ": " + parada.getNombre());


		//Sin filtros: se filtra por la linea seleccionada o, si no hay, por todas las correspondencias

		ArrayList<String>filtros_aux = new ArrayList<String>();
		// Defaults are applied only when the filter list is empty, so if the user turns every
		// filter off, the next refresh puts the defaults back.
		if(parada.getFiltros().size() == 0)
		{
			if(aplicacion.getLineaSeleccionada() != null)
			{
				filtros_aux.add(aplicacion.getLineaSeleccionada().getLabel());
			}
			else {
				// With no selected line, every correspondence is switched on using its "tipo"
				// value from getColor.
				for (String id_linea : parada.getCorrespondencias())
					filtros_aux.add(aplicacion.getColor(id_linea).get("tipo"));
			}

			parada.setFiltros(filtros_aux);

		}


		Log.d("filtros_aux","filtros_aux:"+filtros_aux.toString());

		// Converts the screen width from pixels to dp: 1080 px at density 3 gives 360 dp. Then 45
		// dp is taken off.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float density  = getResources().getDisplayMetrics().density;
		float anchura_total = outMetrics.widthPixels / density;
		Log.d("Anchura total","Anchura total"+anchura_total);

			anchura_total -= 45;


		LinearLayout correspondenciasView =  (LinearLayout) findViewById(R.id.datosparadaCorrespondencias);
		correspondenciasView.removeAllViews();
		LinearLayout correspondenciasView2 =  (LinearLayout) findViewById(R.id.datosparadaCorrespondencias2);
		correspondenciasView2.removeAllViews();
		correspondenciasView2.setVisibility(View.GONE);

		TextView corresp = null;

			Log.d("corresp","corresp "+parada.getCorrespondenciasString());
			// The icon is drawn only when a line is selected; its tag holds the line id, which
			// filtrarPor reads back.
			String token = aplicacion.getLineaSeleccionada() != null ? aplicacion.getLineaSeleccionada().getIdLinea() : "";
			if(!token.equals("")) {

				Log.d("token", "token:" + token);

				Map<String, String> objeto_color = aplicacion.getColor(token);

				//Alternando las correspondencias segun esten seleccionadas o no con diferente color
				if (parada.getFiltros().contains(objeto_color.get("tipo"))) {

					// A line already among the filters gets its own colours; otherwise it is drawn
					// as white text on grey, the same look filtrarPor gives a removed filter.
					corresp = aplicacion.generarIconoLinea3(objeto_color.get("tipo"), objeto_color.get("fontcolor"), objeto_color.get("color"), aplicacion.resize(30));

				} else {

					corresp = aplicacion.generarIconoLinea3(objeto_color.get("tipo"), "#ffffff", "#bbbbbb", aplicacion.resize(30));
				}
				corresp.setTag(token);


			// Only when less than 35 dp remain, a width below 80 dp, does the icon go to the
			// second row, which is shown only then.
			if (anchura_total - 35 < 0) {

					correspondenciasView2.setVisibility(View.VISIBLE);
				correspondenciasView2.addView(corresp);

			} else
			{
				correspondenciasView.addView(corresp);
			}

		}
		//Crear un custom listview
		recargarListaEstimaciones();
	}
	/**
	 * Rebuilds the adapter from the filtered rows on every call and attaches the refresh listener
	 * again, so the list always follows the current filters.
	 */
	public void recargarListaEstimaciones(){

		Log.d("recargar", "recargarListaEstimaciones:" + estimaciones.size());
		CustomAdapter adapter = new CustomAdapter(this, R.layout.custom_row_view_estimaciones_tiempos_viaje, filtrarEstimaciones(estimaciones));

		 listaEstimaciones = (PullToRefreshListView) findViewById(R.id.estimacionesListview);

		listaEstimaciones.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				//Descargar nuevamente los datos
				task_estimaciones();


			}
		});

		listaEstimaciones.setAdapter(adapter);
		// Also ends any refresh still shown, for example when a filter change reloads the list.
		listaEstimaciones.onRefreshComplete();

	}


	/**
	 * Click handler for the line icon: adds or removes the line's "tipo" in the stop's filters,
	 * recolours the icon to match and redraws the list.
	 */
	public void filtrarPor(View v){

		// The tag is the line id set in cargarPantalla; getColor turns it into the "tipo" value
		// that is stored in the filters.
		String label = ( String )v.getTag();

		Map<String, String> objeto_color = aplicacion.getColor(label);
		String label1 = objeto_color.get("tipo");

		TextView corresp = (TextView) v;

		ShapeDrawable mDrawable = (ShapeDrawable) v.getBackground();


		if (parada.getFiltros().contains(label1)) {

			//Eliminamos ese filtro
			parada.getFiltros().remove(label1);
			// Removed filters use the same grey and white as an unselected icon in cargarPantalla.
			mDrawable.getPaint().setColor(Color.parseColor("#bbbbbb"));
			corresp.setTextColor(Color.parseColor("#ffffff"));

		} else {

			parada.getFiltros().add(label1);
			mDrawable.getPaint().setColor(Color.parseColor(objeto_color.get("color")));
			corresp.setTextColor(Color.parseColor(objeto_color.get("fontcolor")));
		}
		// The same drawable object is set back, and invalidate redraws the changed paint colour.
		v.setBackgroundDrawable(mDrawable);
		
		v.invalidate();
			recargarListaEstimaciones();
	}




	/**
	 * Keeps, in their original order, the rows whose icon label is in the stop's filters; an empty
	 * filter list gives an empty result.
	 */
	public ArrayList<Estimacionesrow> filtrarEstimaciones(ArrayList<Estimacionesrow> entrada) {
		ArrayList<Estimacionesrow> salida = new ArrayList<Estimacionesrow>();
		// Solo se conservan las estimaciones de las lineas filtradas
		for (int i = 0; i < entrada.size(); i++) {
			// Obtenemos la información de la posición actual
			Estimacionesrow aux = entrada.get(i);

			Log.d("aux.getIcono()", "aux.getIcono():" + aux.getIcono());
			Log.d("parada.getFiltros()", "parada.getFiltros()" + parada.getFiltros());
			if (parada.getFiltros().contains(aux.getIcono())) {
				salida.add(aux);
			}
		}
		Log.d("filtrarEstimaciones", "filtrarEstimaciones:" + salida.size());
		return salida;
	}

	/**
	 * Returns the position of the first equal filter, or 0 when it is absent, so a missing filter
	 * and one at position 0 give the same result.
	 */
	private int getIndiceFiltro(String filtro) {
		int retorno = 0;

		for (int i = 0; i < parada.getFiltros().size(); i++) {
			if (parada.getFiltros().get(i).equals(filtro)) {
				retorno = i;
				break;
			}
		}
		return retorno;
	}

	/**
	 * Passes the stop's location to Localizar as one "latitude,longitude" string.
	 */
	public void irComoLlegar(View v) {
		aplicacion.trackEventGoogleAnalytics(TiemposViajeFichaParada.this,"FichaParada", "Como llegar", "", 0);

		new Localizar(TiemposViajeFichaParada.this, "FichaParada",
				parada.getLatitud() + ","
						+ parada.getLongitud(),
				false);
	}

	public void irStreetView(View v) {
		aplicacion.trackEventGoogleAnalytics(TiemposViajeFichaParada.this,"FichaParada", "StreetView", "", 0);

		// Builds a Street View intent URI from the stop coordinates with fixed camera values in
		// cbp and a fixed zoom in mz.
		String uri = "google.streetview:cbll=" + parada.getLatitud() + ","
				+ parada.getLongitud() + "&cbp=1,99.56,,1,-5.27&mz=21";

		Intent streetView = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		startActivity(streetView);

	}

	/**
	 * Button handler that reloads the estimates, the same as a pull-to-refresh.
	 */
	public void actualizar(View v){

			task_estimaciones();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow acts as the back button; super is still called afterwards.
		if (item.getItemId() == android.R.id.home) onBackPressed();
		return super.onOptionsItemSelected(item);
	}


	/**
	 * Row adapter for the estimates; it keeps its own reference to the filtered list it was given.
	 */
	private class CustomAdapter extends ArrayAdapter<Estimacionesrow> {

		private ArrayList<Estimacionesrow> items;
		private LayoutInflater inflater;


		public CustomAdapter(Context context, int textViewResourceId, ArrayList<Estimacionesrow> items) {
			super(context, textViewResourceId, items);
			this.items = items;

			inflater = (LayoutInflater) TiemposViajeFichaParada.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final View view;
			// A new row is inflated for every position and convertView is not reused, so no click
			// listener carries over from another row.
			view = inflater.inflate(R.layout.custom_row_view_estimaciones_tiempos_viaje, null);
			try {

				final Estimacionesrow o = items.get(position);
				aplicacion.getColor2(o.getIcono());

					TextView icono = (TextView) view.findViewById(R.id.icono);

					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					switch (dm.densityDpi) {
						default:
							{
								// Compared with the row's label as "L" plus the selected line id;
								// with no selected line the comparison string is empty.
								String idlinea = aplicacion.getLineaSeleccionada() != null ? "L"+aplicacion.getLineaSeleccionada().getIdLinea() : "";
								if(o.getIcono().equals(idlinea))
								{

									// Matching rows are numbered by position, so the first row
									// reads "Bus 1", and a click stores that estimate and opens
									// TiemposViajeParadaFinal.
									String txticono = "Bus "+String.valueOf(position + 1);
									icono.setText(txticono);
									view.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											aplicacion.setEstimacionSeleccionada(o);

											Intent nextForm = new Intent(getApplicationContext(), TiemposViajeParadaFinal.class);
											startActivity(nextForm);

										}
									});

								}
							}

							// Minutes and destination are filled for every row, whether or not it
							// matched the selected line.
							TextView minutos = (TextView) view.findViewById(R.id.minutos);
							TextView destino = (TextView) view.findViewById(R.id.destino);

							minutos.setText(o.getEstimacion());
							destino.setText(o.getDestino());


					}



			} catch (Exception e) {
				e.printStackTrace();
			}

			return view;
		}



	}



}
