/*
 * Shows the stops of the currently selected route as markers on a Google map, under an action bar
 * header built from the selected line's label, colours and route name. onCreate sets up the
 * header, logs a screen event and requests the map asynchronously. onMapReady then copies the
 * route's stops into the shared application object and calls inicializarMapa, which draws the
 * markers, fits the camera to them and opens the stop detail screen when a marker's info window is
 * tapped. All selection state (line, route, stop list, chosen stop) lives in VelezAplicacion, so
 * other screens read what this one sets.
 */
package com.bratevio.castrourdiales.infolineas;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevio.castrourdiales.R;
import com.bratevio.castrourdiales.TextViewPlus;
import com.bratevio.castrourdiales.VelezAplicacion;
import com.bratevio.castrourdiales.clases.Parada;
import com.bratevio.castrourdiales.tiemposllegada.FichaParada;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

public class InfoLineasParadasMapa extends AppCompatActivity implements
        OnMapReadyCallback {

    private static final String TAG = "InfoLineasParadasMapa";
    Resources r;
    VelezAplicacion aplicacion;
    AlertDialog alert;

    /**
     * Null until onMapReady assigns it; inicializarMapa must only run after that.
     */
    private GoogleMap mapView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.infolineasmapa);
            r = getResources();
            // Shared application object that holds the selected line, route and stops read
            // throughout this screen.
            aplicacion = (VelezAplicacion) getApplication();
            Bundle bundleFrebase = new Bundle();
            bundleFrebase.putString(FirebaseAnalytics.Param.ITEM_ID, "InfoLineasParadasMapa");
            bundleFrebase.putString(FirebaseAnalytics.Param.ITEM_NAME, "InfoLineasParadasMapa");
            bundleFrebase.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "trackScreen");
            // Records the screen view as a select-content event, using the screen name as both
            // item id and item name.
            aplicacion.getFirebase().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundleFrebase);





            getSupportActionBar().setTitle("");

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            getSupportActionBar().setHomeButtonEnabled(true);

            ActionBar actionBar = getSupportActionBar();

            //Inflar Layout personalizado
            View cabecera2 = this.getLayoutInflater().inflate(
                    R.layout.cabecera_principal2, null);

            //Config. Actionbar
            actionBar.setCustomView(cabecera2);


            //Mostrar layout personalizado
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            //Usar logo
            actionBar.setDisplayUseLogoEnabled(true);

            //Ocultar titulo
            actionBar.setDisplayShowTitleEnabled(false);

            //Mostrar icono
            actionBar.setDisplayShowHomeEnabled(true);

            //Mostrar flecha atras
            actionBar.setDisplayHomeAsUpEnabled(true);


            LinearLayout ic_layout = (LinearLayout)
                    findViewById(R.id.icono);


            // Builds the line badge from the selected line's label, background colour and type,
            // with white text, a size scaled from 70 and a final argument of 60.
            TextView icono = aplicacion.generarIconoLinea(aplicacion.getLineaSeleccionada().getLabel()
                    , aplicacion.getLineaSeleccionada().getColor(), "#ffffff"
                    , aplicacion.resize(70), aplicacion.getLineaSeleccionada().getTipo(), 60);


            ic_layout.addView(icono);

            TextViewPlus nombreLinea = (TextViewPlus) findViewById(R.id.texto);
            nombreLinea.setText(aplicacion.getTrayectoSeleccionado().getNombre());
            nombreLinea.setTextColor(Color.parseColor(aplicacion.getLineaSeleccionada().getFontColor()));

            LinearLayout contenedor = (LinearLayout)
                    findViewById(R.id.contenedor);

            contenedor.setBackgroundColor(Color.parseColor(aplicacion.getLineaSeleccionada()
                    .getColor()));

            // Inicializar mapa
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);

            // Markers are not drawn here; onMapReady runs later and fills the map.
            mapFragment.getMapAsync(this);

        }catch (Exception e){
            // Any exception during setup ends up here. aplicacion is fetched again because the
            // failure may have happened before it was first assigned above, and reiniciar is the
            // recovery path.
            aplicacion = (VelezAplicacion) getApplication();
            aplicacion.reiniciar();

        }
    }



    public void inicializarMapa() {
        // Removes earlier markers and listeners so a repeated call does not stack duplicates.
        mapView.clear();
        final LatLngBounds.Builder bc = new LatLngBounds.Builder();
        // With no stops, only an alert is shown; no markers, camera move or click listener are set
        // up.
        if (aplicacion.getParadas().size() == 0) {
            aplicacion.alert2(getResources().getString(R.string.atencion), getResources().getString(R.string.imposibledatos), this);
        } else {
            // The stop icon is scaled once and reused for every marker. The cast below requires
            // resizeDrawable to return a BitmapDrawable.
            Drawable marker = aplicacion.resizeDrawable(getResources().getDrawable(R.drawable.parada4), aplicacion.resize(15), aplicacion.resize(25));


            for (int i = 0; i < aplicacion.getParadas().size(); i++) {
                Parada puntomarker = aplicacion.getParadas().get(i);

                // An anchor of 0.5, 0.5 centres the icon on the stop's coordinate. The stop name
                // becomes the marker title, which the click handler later uses to find the stop.
                mapView.addMarker(new MarkerOptions()
                        .position(new LatLng(puntomarker.getLatitud(), puntomarker
                                .getLongitud())).anchor(0.5f, 0.5f)
                        .title(puntomarker.getNombre())
                        .icon(BitmapDescriptorFactory.fromBitmap(((BitmapDrawable) marker).getBitmap())));
                // The bounds grow to include every stop, so the camera can frame the whole route.
                bc.include(new LatLng(puntomarker.getLatitud(), puntomarker.getLongitud()));
            }

            PolylineOptions rectOptions;
            rectOptions = new PolylineOptions();

            rectOptions.color(r.getColor(R.color.verde_velez_malaga));

            try {
                // Fits all stops on screen with 50 px of padding. This throws if the map view has
                // not been laid out yet, which triggers the deferred path below.
                mapView.moveCamera(CameraUpdateFactory.newLatLngBounds(bc.build(), 50));
            } catch (Exception e) {
                // El mapa aun no tiene tamaño: se espera al primer layout para mover la camara
                final View vistamapa = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                        .getView();
                // The listener is only added while the observer is alive; otherwise the camera is
                // left where it is.
                if (vistamapa.getViewTreeObserver().isAlive()) {
                    vistamapa.getViewTreeObserver()
                            .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @SuppressWarnings("deprecation")
                                @Override
                                public void onGlobalLayout() {
                                    // The listener removes itself first, so the camera is fitted
                                    // once rather than on every later layout pass.
                                    vistamapa.getViewTreeObserver()
                                            .removeGlobalOnLayoutListener(this);
                                    mapView
                                            .moveCamera(CameraUpdateFactory.newLatLngBounds(
                                                    bc.build(), 50));
                                }
                            });
                }
            }

            mapView.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    try {
                        String aux = marker.getTitle(); // Devuelve el nombre de la parada, no su id.

                        // Since the title is only a name, the stop is matched on both name and
                        // exact coordinates. This tells apart stops that share a name, such as two
                        // stops called "Plaza" on opposite sides of a street. If several stops
                        // match, the last one in the list wins.
                        Parada paradaSeleccionada = null;
                        for (Parada p : aplicacion.getParadas())
                            if (p.getNombre().equals(aux) && p.getLatitud() == marker.getPosition().latitude
                                    && p.getLongitud() == marker.getPosition().longitude) paradaSeleccionada = p;
                        // With no match, the tap does nothing.
                        if (paradaSeleccionada != null) {
                            aplicacion.setParadaSeleccionada(paradaSeleccionada);
                            Intent intent = new Intent(InfoLineasParadasMapa.this,
                                    FichaParada.class);
                            startActivityForResult(intent, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }



    /**
     * Scans the shared stop list in order and returns the first stop whose id equals the argument,
     * or null if none does.
     */
    public Parada buscarParada(int id) {
        Parada parada = null;
        for (int i = 0; i < aplicacion.getParadas().size(); i++) {
            if (id == aplicacion.getParadas().get(i).getId()) {
                parada = aplicacion.getParadas().get(i);
                break;
            }
        }
        return parada;
    }


    /**
     * Switches to the list view of the same stops. This screen is finished first, and animation is
     * turned off both by the intent flag and by overridePendingTransition(0, 0), so the change
     * looks like an in-place toggle.
     */
    public void irLista(View v){
        finish();
        Intent i = new Intent(InfoLineasParadasMapa.this, InfoLineasParadasLista.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        overridePendingTransition(0, 0);
        startActivityForResult(i, 1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Makes the action bar's up arrow act like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mapView = googleMap;
        mapView.clear();
        if (mapView != null) {
            // Loads the selected route's stops into the shared list before drawing. Both
            // inicializarMapa and the marker click handler read that list.
            aplicacion.setParadas(aplicacion.getTrayectoSeleccionado().getParadas());
            inicializarMapa();
        }
    }
}
