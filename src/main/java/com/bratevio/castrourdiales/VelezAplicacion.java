/*
 * Acts as the process-wide Application object: it holds the state the screens share (line, route
 * and stop lists, the current selections, the last position and a cached ad list), sets up
 * analytics, and offers helpers for dialogs, toasts, square line icons, dp/px conversion and an
 * authenticated HTTP GET. Small settings live in the private preferences file "VELEZ": frequent
 * route searches, the last update time, a main-screen flag and one serialized stop per home-screen
 * widget. Some calls depend on order. setLineas builds the colour table that getColor and
 * getColor2 search. mostrarProgressDialog must run before quitarProgressDialog.
 * setPublicidadActual stamps the time that getPublicidadActual checks against a 30-minute cache.
 */
package com.bratevio.castrourdiales;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratevio.castrourdiales.clases.Colores;
import com.bratevio.castrourdiales.clases.Estimacionesrow;
import com.bratevio.castrourdiales.clases.HorasPaso;
import com.bratevio.castrourdiales.clases.Linea;
import com.bratevio.castrourdiales.clases.Parada;
import com.bratevio.castrourdiales.clases.Trayecto;
import com.bratevio.castrourdiales.tiempoviaje.TiemposViaje;
import com.bratevio.castrourdiales.utils.TextSliderView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class VelezAplicacion extends Application
{
	/**
	 * Age limit, in minutes, for the ad list returned by getPublicidadActual; an entry exactly
	 * this old is still returned.
	 */
	public static final int MINUTES_CACHE = 30;
	
	/**
	 * Static so any code can reach it without the Application instance; both are assigned in
	 * onCreate and stay null before it runs.
	 */
	public static GoogleAnalytics analytics;
	public static Tracker tracker;
	//Google Analytics
	private static final String ANALYTICS_KEY = "UA-XXXXXXXX-X";
	private static FirebaseAnalytics mFirebaseAnalytics;

	
    /**
     * Collections and selections below live only in memory, so they are empty or null again after
     * the process is recreated; only the preference-backed getters survive.
     */
    private ArrayList<Linea> lineas = new ArrayList<Linea>();
    private ArrayList<Trayecto> trayectos = new ArrayList<Trayecto>();
    private ArrayList<Parada> paradas = new ArrayList<Parada>();
    private String[] arrayLineas;
    private String[] arrayTrayectos;
    private Parada paradaSeleccionada;
    private Parada paradaFinalSeleccionada;
    private Estimacionesrow estimacionSeleccionada;
    private Trayecto trayectoSeleccionado;
    private Linea lineaSeleccionada;
    private double longitud;
    private double latitud;
    public String colorFondo;
    public String colorLetra;
    ProgressDialog progresDialog;
    private String tema="1";
    private int modoLocalizacion;
    private ArrayList<Parada> todas_paradas = new ArrayList<Parada>();
    private ArrayList<HorasPaso> horaspasoLinea;
    /**
     * Derived from lineas by setLineas, or replaced wholesale by setColores; whichever of the two
     * runs last decides what getColor finds.
     */
    private ArrayList<Colores> coloreslineas = new ArrayList<Colores>();
    private String linea_horapaso_seleccionada;
    public String pantalla_origen = "";
    public int paradaPosition;
	private ArrayList<TextSliderView> publicidadActual;
	/**
	 * Set whenever setPublicidadActual runs; while null, getPublicidadActual treats the cache as
	 * empty.
	 */
	private Date ultimaActualizacionPublicidad;

	/**
	 * Runs once per process, and again on every setParadaWidget call, which repeats the locale
	 * change and builds a new tracker into the static field.
	 */
	@Override
	public void onCreate() 
	{
		super.onCreate();

		// Runs before the analytics setup so resources resolve in Spanish from the first screen
		// on.
		configurarIdioma();

		//Google Analytics
		analytics = GoogleAnalytics.getInstance(this);
		// Hits are queued locally and dispatched every 1800 seconds, i.e. every half hour.
		analytics.setLocalDispatchPeriod(1800);

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		tracker = analytics.newTracker(ANALYTICS_KEY);
		tracker.enableExceptionReporting(true);
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(true);
	}
	
	/**
	 * Forces the Spanish locale on the application's resources whatever the device language is;
	 * updateConfiguration applies it to the shared Resources object.
	 */
	public void configurarIdioma() 
	{
		Resources res = getResources();
	    // Change locale settings in the app.
	    DisplayMetrics dm = res.getDisplayMetrics();
	    android.content.res.Configuration conf = res.getConfiguration();
	    conf.locale = new Locale("es");
	    res.updateConfiguration(conf, dm);
	}

	public FirebaseAnalytics getFirebase()
	{
		return mFirebaseAnalytics;
	}
	
	/**
	 * Shows a dialog with a title, a message and a single "OK" button that only cancels it; the
	 * context passed must be able to host a dialog.
	 */
	public void alert2(String titulo,String texto,Context context)
	{
	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    
	    
	    builder.setTitle(titulo);
	    builder.setMessage(texto);
	    
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                 dialog.cancel();
            }
        });
	    
	    builder.setIcon(R.drawable.ic_launcher);
	   
	    final AlertDialog dialog2 = builder.create();
	    

	    // Once the dialog is shown, its negative button is invalidated so it redraws with its
	    // final look.
	    dialog2.setOnShowListener(new DialogInterface.OnShowListener()
	    {
	    	public void onShow(DialogInterface dialog)
	    	{
	    		Button negativeButton = ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
	    		negativeButton.invalidate();
	        }
	      });
	    
	    dialog2.show();

	}
    
	public Parada getParadaFinalSeleccionada() 
	{
		return paradaFinalSeleccionada;
	}

	public void setParadaFinalSeleccionada(Parada paradaFinalSeleccionada) 
	{
		this.paradaFinalSeleccionada = paradaFinalSeleccionada;
	}
	
	public void setHorasPasoLinea(ArrayList<HorasPaso> aux) 
	{
		horaspasoLinea = aux;
	}
	
	public ArrayList<HorasPaso> getHorasPasoLinea() 
	{
		return horaspasoLinea;
	}
	
	public void toast(String mensaje)
	{
		Toast.makeText(getApplicationContext(),mensaje,Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Replaces the line list and rebuilds the colour table from it, one Colores entry per line in
	 * the same order; aux must not be null because it is iterated.
	 */
	public void setLineas(ArrayList<Linea> aux)
	{
		lineas=aux;
		coloreslineas=new ArrayList<Colores>();
		for (Linea l : aux)
			coloreslineas.add(new Colores(l.getIdLinea(), l.getColor(), l.getFontColor(), l.getLabel()));
	}
	
	public ArrayList<Linea> getLineas()
	{
		return lineas;
	}
	
	public String[] getArrayLineas()
	{
		return arrayLineas;
	}
	
	public void setTrayectos(ArrayList<Trayecto> aux)
	{
		trayectos=aux;
	}
	
	public ArrayList<Trayecto> getTrayectos()
	{
		return trayectos;
	}
	
	public String[] getArrayTrayectos()
	{
		return arrayTrayectos;
	}
	
	public void setParadas(ArrayList<Parada> aux)
	{
		paradas=aux;
	}
	
	public void setTodasParadas(ArrayList<Parada> aux)
	{
		todas_paradas=aux;
	}
	
	/**
	 * Overwrites the table setLineas derived, so calling setLineas afterwards discards these
	 * colours.
	 */
	public void setColores(ArrayList<Colores> aux)
	{
		coloreslineas=aux;
	}
	
	public ArrayList<Parada> getParadas()
	{
		return paradas;
	}
	
	public ArrayList<Parada> getTodasParadas()
	{
		return todas_paradas;
	}
	
	/**
	 * Keeps the dialog in a field so quitarProgressDialog can close it; a second call without
	 * closing the first replaces the reference and leaves the earlier dialog open.
	 */
	public void mostrarProgressDialog(String mensaje,Context context)
	{
   	    progresDialog = ProgressDialog.show(context, "", mensaje, true);
	}

	/**
	 * Returns the cached ads only if they were stored at most MINUTES_CACHE whole minutes ago.
	 * Otherwise, or if nothing was ever stored, it returns null, which tells the caller to reload.
	 * Example: 30 minutes 59 seconds after storing, the truncated difference is 30, not above 30,
	 * so the list is returned; at 31 minutes null is returned.
	 */
	public ArrayList<TextSliderView> getPublicidadActual() {
		if (ultimaActualizacionPublicidad != null)
		{
			int minutos = getTimeDifference(new Date(),ultimaActualizacionPublicidad,Calendar.MINUTE);
			if (minutos > MINUTES_CACHE) {
				return null;
			}
		} else {
			return null;
		}

		return publicidadActual;
	}

	/**
	 * Stamping the time here is what makes the 30-minute cache in getPublicidadActual work.
	 */
	public void setPublicidadActual(ArrayList<TextSliderView> textSliderView) {
		this.publicidadActual = textSliderView;
		setUltimaActualizacionPublicidad(new Date());
	}

	public void setUltimaActualizacionPublicidad(Date ultimaActualizacionPublicidad) {
		this.ultimaActualizacionPublicidad = ultimaActualizacionPublicidad;
	}

	/**
	 * Computes dateOne minus dateTwo in milliseconds and truncates toward zero in the requested
	 * unit. HOUR_OF_DAY gives hours, MINUTE gives minutes, and any other type falls to seconds.
	 * Example: a difference of 5,430,000 ms gives 1 hour, 90 minutes or 5430 seconds. The result
	 * is negative when dateOne is earlier.
	 */
	public static int getTimeDifference(Date dateOne, Date dateTwo, int type)
	{
		int timeDiff = 0;
		long difference = dateOne.getTime() - dateTwo.getTime();
		int hour = (int) (difference / 3600000);
		int minute = (int) (difference / 60000);
		int second = (int) (difference / 1000);

		switch(type)
		{
			case Calendar.HOUR_OF_DAY:
				timeDiff = hour;
				break;
			case Calendar.MINUTE:
				timeDiff = minute;
				break;
			default: //calendar.SECONDS
				timeDiff = second;
				break;
		}

		return timeDiff;
	}

	/**
	 * Requires a prior mostrarProgressDialog call, since progresDialog is null until then; the
	 * context argument is not used.
	 */
	public void quitarProgressDialog(Context context)
	{
   		progresDialog.dismiss();
	}
	
	public void setEstimacionSeleccionada(Estimacionesrow aux)
	{
		estimacionSeleccionada=aux;
	}
	
	/**
	 * Unlike alert2, the dialog's only button resumes the travel-time flow through the static
	 * TiemposViaje.continuarDesdeAlert.
	 */
	public void alertContinuarDesdeAlert(String title, String message,final Context context)
	{
	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
	    builder.setTitle(title)
	           .setMessage(message)
	           .setIcon(R.drawable.ic_launcher)
	           .setPositiveButton("OK", new DialogInterface.OnClickListener() 
           {
               public void onClick(DialogInterface dialog, int id) 
               {
            	   TiemposViaje.continuarDesdeAlert();            	            	   
               }
           });
	    
	    AlertDialog alert = builder.create();
	    alert.show();
	}
	
	public Estimacionesrow getEstimacionSeleccionada()
	{
		return estimacionSeleccionada;
	}
	
	public void setParadaSeleccionada(Parada aux)
	{
		paradaSeleccionada=aux;
	}
	
	public Parada getParadaSeleccionada()
	{
		return paradaSeleccionada;
	}
	
	public void setTrayectoSeleccionado(Trayecto aux)
	{
		trayectoSeleccionado=aux;
	}
	
	public Trayecto getTrayectoSeleccionado()
	{
		return trayectoSeleccionado;
	}
	
	public void setLineaSeleccionada(Linea aux)
	{
		lineaSeleccionada=aux;
	}
	
	public Linea getLineaSeleccionada()
	{
		return lineaSeleccionada;
	}
	
	/**
	 * Both coordinates are replaced together; until the first call the getters return 0.0.
	 */
	public void setPosicion(double lat,double lon)
	{
		latitud=lat;
		longitud=lon;
	}
	
	public double getLatitud()
	{
		return latitud;
	}
	
	public double getLongitud()
	{
		return longitud;
	}
	
	/**
	 * Appends url to the fixed API base, sends a blocking GET with HTTP Basic credentials and
	 * returns the body as a string. Bodies are read for status 200 and 400, so callers also
	 * receive the server's error payload. Any other status is logged and yields an empty string.
	 * Connection or protocol failures are thrown to the caller, and because the call blocks it
	 * must run off the UI thread.
	 */
	public String llamarGET(String url) throws Exception
	{
		String urlbase ="https://transit-api.example/index.php/api";
		String entityString="";
		String base = urlbase+url;
		
		HttpEntity entity= null;
	    DefaultHttpClient client=new DefaultHttpClient();
	    HttpGet get=new HttpGet(base);
		String credentials = "USERNAME" + ":" + "PASSWORD";
		// NO_WRAP keeps the encoded credentials on one line; a line break inside an HTTP header
		// value would break the header.
		String base64EncodedCredentials = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
		get.addHeader("Authorization", "Basic " + base64EncodedCredentials);
	    HttpResponse response=client.execute(get);

	    entity=response.getEntity();
	    if (response.getStatusLine().getStatusCode() == (HttpStatus.SC_OK) ||
	    	response.getStatusLine().getStatusCode() == (HttpStatus.SC_BAD_REQUEST))
	    {
			entityString = EntityUtils.toString(entity);
	    }
	    else
		{
		    Log.d("com.bratevio.castrourdiales", "com.bratevio.castrourdiales Status Line: " + response.getStatusLine().getStatusCode());
		}
		// Releases the client's connections; each call makes its own client, so nothing is reused
		// between requests.
		client.getConnectionManager().shutdown();

		return entityString;
	}


	/**
	 * Returns the telephony device identifier, or an empty string when any exception occurs, for
	 * example a missing permission. If the identifier itself is null, string concatenation turns
	 * it into the text "null".
	 */
	public String getDeviceID() 
	{
		String ret="";
		try 
		{
			TelephonyManager m = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
						
			 
			ret= ""+m.getDeviceId();
		} 
		catch (Exception e) 	
		{
			
		}
		return ret;
	}
	
	/**
	 * Builds an ISO-8601-style timestamp: milliseconds followed by four literal zeros give seven
	 * fractional digits. The RFC 822 offset loses its last two characters and gets ":00", so an
	 * offset of +0100 comes out as +01:00.
	 */
	public String generateTimestamp() 
	{
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'0000'Z");
        String time = sdf.format(new Date());
        
        time = time.substring(0,time.length()-2) + ":00";
        
        return time;
    }
	
	/**
	 * Scans the whole colour table for entries whose line id matches. If several match, the later
	 * ones overwrite the earlier values. If none matches, or the table is empty, an empty map is
	 * returned, so callers should check for missing keys.
	 */
	public Map<String, String> getColor(String id_linea)
	{
		Map<String, String> aux = new HashMap<String, String>();
		for (int i=0;i<coloreslineas.size();i++)
		{
			if (coloreslineas.get(i).getIdLinea().equals(id_linea))
			{
				aux.put("color", coloreslineas.get(i).getColor());
				aux.put("fontcolor", coloreslineas.get(i).getFontColor());
				aux.put("idlinea", coloreslineas.get(i).getIdLinea());
				aux.put("tipo", coloreslineas.get(i).getTipo());
				Log.d("Cogemos color","Cogemos color"+coloreslineas.get(i).getColor()+" "+coloreslineas.get(i).getFontColor()+" "+coloreslineas.get(i).getIdLinea()+" "+coloreslineas.get(i).getTipo());
			}
		}
		return aux;
	}
	
	/**
	 * Same lookup as getColor, but it matches on the tipo field instead of the line id and returns
	 * the same four keys.
	 */
	public Map<String, String> getColor2(String label_linea)
	{
		Map<String, String> aux = new HashMap<String, String>();
		for (int i=0;i<coloreslineas.size();i++)
		{
			if (coloreslineas.get(i).getTipo().equals(label_linea))
			{
				aux.put("color", coloreslineas.get(i).getColor());
				aux.put("fontcolor", coloreslineas.get(i).getFontColor());
				aux.put("idlinea", coloreslineas.get(i).getIdLinea());
				aux.put("tipo", coloreslineas.get(i).getTipo());
				Log.d("Cogemos color","Cogemos color"+coloreslineas.get(i).getColor()+" "+coloreslineas.get(i).getFontColor()+" "+coloreslineas.get(i).getIdLinea()+" "+coloreslineas.get(i).getTipo());
			}
		}
		return aux;
	}
	
	/**
	 * Builds a square tam×tam icon with white text sized to tam/1.8 pixels, painted with
	 * colorFondo. The ShapeDrawable fill replaces the white background set just before. Example:
	 * tam 90 gives 50 px text.
	 */
	public TextView generarIconoLinea3(String texto,String colorTexto,String colorFondo,int tam,String tipo,int textsize)
    {
		
		
		TextView icono=new TextView(this);
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(tam,tam);
	    icono.setLayoutParams(lp);
	    icono.setGravity(Gravity.CENTER);
	    icono.setTextColor(Color.parseColor("#ffffff"));
	    icono.setText(texto);
	    icono.setTextSize(TypedValue.COMPLEX_UNIT_PX,tam/1.8f);
	    icono.setBackgroundColor(Color.parseColor("#ffffff"));
	    


	    ShapeDrawable mDrawable = new ShapeDrawable();
	    mDrawable.getPaint().setColor(Color.parseColor(colorFondo));

	    icono.setBackgroundDrawable(mDrawable);
	        
	  
        return icono;
    }
	
	/**
	 * Square icon like the six-argument generarIconoLinea3, but with text at tam/3 pixels,
	 * computed in integer division (tam 100 gives 33 px), on a fixed translucent black fill.
	 */
	public TextView generarIconoLinea(String texto,String colorTexto,String colorFondo,int tam,String tipo,int textsize)
    {
		TextView icono=new TextView(this);
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(tam,tam);
	    icono.setLayoutParams(lp);
	    icono.setGravity(Gravity.CENTER);
	    icono.setTextColor(Color.parseColor("#ffffff"));
	    icono.setText(texto);
	    icono.setTextSize(TypedValue.COMPLEX_UNIT_PX,tam/3);
	    icono.setBackgroundColor(Color.parseColor("#ffffff"));

	    ShapeDrawable mDrawable = new ShapeDrawable();
	    mDrawable.getPaint().setColor(Color.parseColor("#33000000"));

	    icono.setBackgroundDrawable(mDrawable);
	  
        return icono;
    }
	
	/**
	 * Square icon whose text colour comes from colorTexto, at tam/3 pixels, over the same fixed
	 * translucent black fill as generarIconoLinea.
	 */
	public TextView generarIconoLinea2(String texto,String colorTexto,String colorFondo,int tam, int textsize)
    {
		TextView icono=new TextView(this);

		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(tam,tam);
	    icono.setLayoutParams(lp);
	    icono.setGravity(Gravity.CENTER);
	    icono.setTextColor(Color.parseColor(colorTexto));
	    icono.setText(texto);
	    icono.setTextSize(TypedValue.COMPLEX_UNIT_PX,tam/3);
	    ShapeDrawable mDrawable = new ShapeDrawable();
	    Log.d("colorFondo", "colorFondo:"+colorFondo);
	    mDrawable.getPaint().setColor(Color.parseColor("#33000000"));

	    icono.setBackgroundDrawable(mDrawable);
	        
	  
        return icono;
    }
	
	/**
	 * The view is two pixels smaller than tam on each axis, with 2 px side margins, and its text
	 * is tam/2 pixels. Example: tam 48 gives a 46×46 view with 24 px text that takes 50 px of row
	 * width including margins.
	 */
	public TextView generarIconoLinea3(String texto,String colorTexto,String colorFondo,int tam)
    {
		TextView icono=new TextView(this);
		int tam2 = tam/3;
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(tam-2,tam-2);
		lp.setMargins(2, 0, 2, 0);
	    icono.setLayoutParams(lp);
	    icono.setGravity(Gravity.CENTER);
	    icono.setTextColor(Color.parseColor(colorTexto));
	    icono.setText(texto);
	    icono.setTextSize(TypedValue.COMPLEX_UNIT_PX,tam/2);

	    ShapeDrawable mDrawable = new ShapeDrawable();
	    mDrawable.getPaint().setColor(Color.parseColor(colorFondo));

	    icono.setBackgroundDrawable(mDrawable);
	        
	  
        return icono;
    }
	
	/**
	 * Converts density-independent pixels to physical pixels and truncates. Example: 3 dp at
	 * density 1.5 is 4.5, which becomes 4 px.
	 */
	public int resize(int value)
	{
		Resources r = getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,r.getDisplayMetrics());
		return((int)(px));
	}

	/**
	 * Only works on a BitmapDrawable, since the cast fails for other drawable types. The scale
	 * factors are target size over source size, so a 100×50 bitmap resized to 50×50 scales by 0.5
	 * horizontally and 1.0 vertically.
	 */
	public Drawable resizeDrawable(Drawable imagen, int newWidth,int newHeight) 
	{
	      Bitmap bitmap = ((BitmapDrawable) imagen).getBitmap();
	      int width = bitmap.getWidth();
	      int height = bitmap.getHeight();
    	  float scaleWidth = (float) newWidth/ width;
	      float scaleHeight = (float) newHeight /height;
	     Matrix matrix = new Matrix();
	      matrix.postScale(scaleWidth, scaleHeight);
	      Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	      return new BitmapDrawable(resizedBitmap);
	}
	
	/**
	 * Stores at most the first three entries under key, joined with '|'. An empty array stores "".
	 * Example: [A, B, C, D] is saved as "A|B|C". Entries containing '|' would be split apart when
	 * read back by getFrecuentesComoLlegar.
	 */
	public void addFrecuentesComoLlegar(String key,String[] array)
	{
		SharedPreferences prefs = this.getSharedPreferences("VELEZ", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		String aux="";
		for (int i=0;i<array.length&&i<3;i++)
		{
			if (aux.equals(""))
				aux=array[i];
			else
				aux=aux+"|"+array[i];
		}
		editor.putString(key, aux);
		// commit writes synchronously, so the value is on disk before the method returns.
		editor.commit();
	}
	
	/**
	 * Splits the stored string on '|'; StringTokenizer skips empty tokens, so a missing key gives
	 * no entries. With miubic true, the localized "my location" text is put first. Example:
	 * "A|B|C" with miubic gives [my location, A, B, C].
	 */
	public String[] getFrecuentesComoLlegar(String key,boolean miubic)
	{
		String[] salida;
		SharedPreferences prefs = this.getSharedPreferences("VELEZ", Context.MODE_PRIVATE);
		String aux = prefs.getString(key, "");
		
		StringTokenizer st = new StringTokenizer(aux,"|");
		
		int i=0;
		
		if (miubic==true)
		{
			salida=new String[st.countTokens()+1];
			salida[0]=getResources().getString(R.string.miubicacion);
			i++;
		}
		else
			salida=new String[st.countTokens()];
		while (st.hasMoreTokens()) 
		{
			salida[i]=st.nextToken();
			i++;
		}
		return salida;
	}
	
	/**
	 * Returns 0 when no update time has ever been stored, so callers can treat 0 as "never
	 * updated".
	 */
	public long getUltimaActualizacion()
	{
		SharedPreferences prefs = this.getSharedPreferences("VELEZ", Context.MODE_PRIVATE);
		long milis;
		
		milis = prefs.getLong("ultima_actualizacion", 0);
		return milis;
	}
	
	public void setUltimaActualizacion(long milis)
	{
		SharedPreferences prefs = this.getSharedPreferences("VELEZ", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
				
		editor.putLong("ultima_actualizacion", milis);
		editor.commit();
	}
	
	/**
	 * Defaults to false until setPantallaPrincipal stores a value.
	 */
	public boolean getPantallaPrincipal()
	{
		SharedPreferences prefs = this.getSharedPreferences("VELEZ", Context.MODE_PRIVATE);
		boolean principal;
		
		principal = prefs.getBoolean("pantalla_principal", false);
		return principal;
	}
	
	public void setPantallaPrincipal(boolean bool)
	{
		SharedPreferences prefs = this.getSharedPreferences("VELEZ", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
				
		editor.putBoolean("pantalla_principal", bool);
		editor.commit();
	}

	/**
	 * Creates a fresh tracker with the same property id on every call instead of reusing the
	 * static tracker, then sends one screen view named pantalla.
	 */
	public void trackPageGoogleAnalytics(Context context, String pantalla)
	{
		Log.d("trackPage", "trackPageGoogleAnalytics " + pantalla);

		Tracker t = GoogleAnalytics.getInstance(context).newTracker(ANALYTICS_KEY);
		t.setScreenName(pantalla);
		t.send(new HitBuilders.ScreenViewBuilder().build());


	}
	
	/**
	 * Sends one event hit through a new tracker; valor is the event's numeric value.
	 */
	public void trackEventGoogleAnalytics(Context context, String categoria, String accion, String descripcion, int valor)
	{
		Log.d("trackEvent", "trackEventGoogleAnalytics " + categoria + " " + accion + " " + descripcion + " " + valor);

		Tracker t = GoogleAnalytics.getInstance(context).newTracker(ANALYTICS_KEY);
		t.send(new HitBuilders.EventBuilder()
				.setCategory(categoria) 	// Category
				.setAction(accion) 	// Action
				.setLabel(descripcion)  // Label
				.setValue(valor) 		// Value
				.build());

	}
	
	/**
	 * Reads the stop stored for widgetid under "paradaWidget" plus the id, Base64-decodes it and
	 * deserializes it. Any exception on the way, including an unreadable value, is printed and
	 * yields null.
	 */
	public Parada getParadaWidget(int widgetid)
	{
		Parada parada;
		try
		{
			SharedPreferences prefs = this.getSharedPreferences("VELEZ", Context.MODE_PRIVATE);
			final String at = prefs.getString("paradaWidget"+widgetid,"");
						
			parada = Parada.deserializeObject(Base64.decode(at,Base64.DEFAULT));
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			parada = null;
		}
		return parada;
	}

	public void setParadaWidget(Parada dato, int widgetid)
	{
		SharedPreferences prefs = this.getSharedPreferences("VELEZ", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		String aux;
		// A null stop is stored as an empty string instead of removing the key.
		if (dato==null)
			aux="";
		else
		{
			byte[] array = dato.serializeObject();
			aux = new String(Base64.encode(array, Base64.DEFAULT));
		}

		editor.putString("paradaWidget"+widgetid, aux);
		editor.commit();
		
		// Re-runs the Application setup after every save, which resets the locale and builds a new
		// static tracker.
		onCreate();
	}
	
	public void setModoLocalizacion(int modo)
	{
		modoLocalizacion = modo;
	}
	
	public int getModoLocalizacion()
	{
		return modoLocalizacion;
	}
	
	/**
	 * Sizes the buffer with available(), reads the asset in a single read and decodes it as UTF-8.
	 * Returns null when the asset cannot be opened or read.
	 */
	public String loadJSONFromAsset(String nombreFichero) 
	{
	    String json = null;
	    try 
	    {
	        InputStream is = getAssets().open(nombreFichero);
	        int size = is.available();
	        byte[] buffer = new byte[size];
	        is.read(buffer);
	        is.close();
	        json = new String(buffer, "UTF-8");
	    } 
	    catch (IOException ex) 
	    {
	        ex.printStackTrace();
	        return null;
	    }
	    return json;

	}
	
	/**
	 * Parses the bundled hour table as a JSON array. On a JSONException the error is printed and
	 * null is returned, so callers must handle a null result.
	 */
	public JSONArray getHorasPaso()
	{
		String horas;
		JSONArray jarray = null;
		
		String filename = "horas_paso.json";
		 
		horas = loadJSONFromAsset(filename);
		 
		try 
		{
			jarray = new JSONArray(horas);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		 
		return jarray;
	}
	
	
	public String getLinea_horapaso_seleccionada() 
	{
		return linea_horapaso_seleccionada;
	}

	public void setLinea_horapaso_seleccionada(String linea_horapaso_seleccionada) 
	{
		this.linea_horapaso_seleccionada = linea_horapaso_seleccionada;
	}
	
	/**
	 * Returns the screen density bucket in dots per inch, for example 160 or 480.
	 */
	@SuppressWarnings("deprecation")
	public int getDensidadPantalla()
	{
		DisplayMetrics dm = getResources().getDisplayMetrics();
		
		return dm.densityDpi;
	}

	/**
	 * Relaunches the app's launcher activity. CLEAR_TOP removes activities above it, and the
	 * "restart" extra lets the launched screen tell a restart from a normal start.
	 */
	public void reiniciar()
	{
		Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
	    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    i.putExtra("restart", true);
	    startActivity(i);
	    
	}
    
}
