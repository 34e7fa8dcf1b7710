/*
 * Runs a feedback form that collects a name, phone, email and a required suggestion, plus an
 * optional camera photo, and hands them to a mail app of the user's choice. The send button's
 * listener copies the four texts into fields and checks that the suggestion is filled and the
 * privacy box ticked before starting TaskEnvio. The camera reply stores a thumbnail in foto, and
 * TaskEnvio later saves that bitmap to the MediaStore and attaches it. After the chooser is
 * launched the task closes the activity.
 */
package com.bratevio.castrourdiales;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class BuzonSugerencias extends AppCompatActivity {
    private static final String TAG = "BuzonSugerencias";
    private Context context;
    private EditText email;

    /**
     * Used as the only element of the EXTRA_EMAIL array that TaskEnvio puts in the mail intent.
     */
    private String email_alsa = "buzon@correo.example";
    /**
     * Thumbnail from the camera reply. It stays null until a picture is taken, and while it is
     * null TaskEnvio attaches nothing.
     */
    private Bitmap foto;
    /**
     * Request code that onActivityResult matches to recognise the camera's reply.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * ema, nom, suge and telf are copied from the inputs on the send click, so the background task
     * reads values fixed at that moment.
     */
    private String ema;
    private String nom;
    private EditText nombre;
    private Resources recursos;
    private String suge;
    private EditText sugerencia;
    private String telf;
    private EditText telefono;
    private VelezAplicacion aplicacion;
    private LinearLayout camara;
    private LinearLayout camara2;
    private ImageView imagen;

    private CheckBox checkbox_privacidad;
    private TextView text_privacidad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buzon_sugerencias);

        // The cast needs the app's application class to be VelezAplicacion, which supplies the
        // Firebase instance and the progress-dialog helpers used below.
        aplicacion = (VelezAplicacion) getApplication();
        this.context = this;
        this.recursos = this.getResources();

        // Each time the screen is created, its opening is logged as a SELECT_CONTENT event with
        // this screen's name as item id and name.
        Bundle bundleFrebase = new Bundle();
        bundleFrebase.putString(FirebaseAnalytics.Param.ITEM_ID, "BuzonSugerencias");
        bundleFrebase.putString(FirebaseAnalytics.Param.ITEM_NAME, "BuzonSugerencias");
        bundleFrebase.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "trackScreen");
        aplicacion.getFirebase().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundleFrebase);

        this.sugerencia = (EditText) findViewById(R.id.textViewsugerencia);
        this.telefono = (EditText) findViewById(R.id.textViewPlus3);
        this.nombre = (EditText) findViewById(R.id.textViewNombre);
        this.email = (EditText) findViewById(R.id.textViewPlus4);
        LinearLayout enviar = (LinearLayout) findViewById(R.id.enviar);
        enviar.setClickable(true);
        enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If write-storage permission is missing, this tap only requests it and sends
                // nothing, so the user has to tap again once it is granted.
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(BuzonSugerencias.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                } else {
                    nom = nombre.getText().toString();
                    telf = telefono.getText().toString();
                    suge = sugerencia.getText().toString();
                    ema = email.getText().toString();
                    // Only an empty suggestion blocks sending. Name, phone and email may be empty
                    // and then appear blank in the body, and a suggestion of only spaces still
                    // passes.
                    if (suge.equalsIgnoreCase("")) {
                        AlertDialog.Builder adb = new AlertDialog.Builder(BuzonSugerencias.this);
                        adb.setTitle(R.string.errorbuzon);
                        adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        AlertDialog d = adb.create();
                        d.show();
                        // The button is coloured after show(), because the dialog's buttons exist
                        // only once it has been shown.
                        d.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                    } else if (!checkbox_privacidad.isChecked()) {
                        AlertDialog.Builder adb = new AlertDialog.Builder(BuzonSugerencias.this);
                        adb.setTitle(R.string.aceptar_terminos);
                        adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        AlertDialog d = adb.create();
                        d.show();
                        d.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                    } else {
                        // Reached only when both checks pass and the permission is already held.
                        new TaskEnvio().execute();
                    }
                }
            }
        });
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        ActionBar actionBar = getSupportActionBar();
        View customView = getLayoutInflater().inflate(R.layout.cabecera_principal2, null);
        actionBar.setCustomView(customView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        this.camara = (LinearLayout) findViewById(R.id.camara);
        this.camara.setClickable(true);
        this.camara.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission request does not block, so camara() runs right away either way.
                // Storage access is needed only later, when TaskEnvio saves the photo.
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(BuzonSugerencias.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                }
                camara();
            }
        });
        this.imagen = (ImageView) findViewById(R.id.imagen);
        this.camara2 = (LinearLayout) findViewById(R.id.camara2);
        this.imagen.setClickable(true);
        this.camara2.setClickable(true);
        // Tapping the preview shows foto again inside a title-less dialog.
        this.imagen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                AlertDialog dialog = builder.create();
                LayoutInflater li = getLayoutInflater();
                View dialogLayout = li.inflate(R.layout.dialog_image_layout, null);
                ImageView imagen = (ImageView) dialogLayout.findViewById(R.id.goProDialogImage);
                imagen.setImageBitmap(foto);
                dialog.setView(dialogLayout);
                // requestWindowFeature has to run before show(), or the dialog ignores it.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.show();
            }
        });
        Bundle bundle = new Bundle();
        bundle.putInt("BuzonSugerencias", 1);

        //checkbox
        checkbox_privacidad = (CheckBox) findViewById(R.id.checkbox_privacidad);
        // A ColorStateList uses the first state set that matches, so the checked entry comes first
        // and the empty set is the fallback. Both colours are black, so the box is black in every
        // state.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked}, // checked
                new int[]{}  // default
        };

        int[] colorChecked = new int[]{
                Color.BLACK,
                Color.BLACK
        };

        // setButtonTintList exists only from API 21, so older devices keep the default tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            checkbox_privacidad.setButtonTintList(new ColorStateList(states, colorChecked));
        }
        //text_privacidad
        text_privacidad = (TextView) findViewById(R.id.text_privacidad);
        configurarPoliticaPrivacidad();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void camara() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no app can take pictures, and then the tap does
        // nothing.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            // The capture intent gets no output file, so the camera returns a small thumbnail
            // Bitmap under the "data" extra.
            this.foto = (Bitmap) data.getExtras().get("data");
            this.imagen.setImageDrawable(new BitmapDrawable(getResources(), this.foto));
            // Hides the capture button and shows the preview container, so later taps go to the
            // enlarge-preview dialog.
            this.camara2.setVisibility(View.VISIBLE);
            this.camara.setVisibility(View.GONE);
        }
    }

    /**
     * Takes no real parameters, and doInBackground always returns null, so onPostExecute gets
     * null.
     */
    private class TaskEnvio extends AsyncTask<String, Float, Integer> {
        @Override
        protected void onPreExecute() {
            // Shows the "sending" progress dialog, which onPostExecute removes.
            aplicacion.mostrarProgressDialog(recursos.getString(R.string.enviando), BuzonSugerencias.this);
        }

        @Override
        protected Integer doInBackground(String... param) {
            String asunto = context.getString(R.string.email_asunto_sugerencias);

            Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email_alsa});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, asunto);
            // The body has four lines in this order: name, phone, suggestion, email. Each line is
            // the localized label, a space, the value and a newline, for example the phone label,
            // a space, the phone text and "\n".
            emailIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.nombre) + " " + nom + "\n" + context.getString(R.string.telefono) + " " + telf + "\n" + context.getString(R.string.sugerencia) + " " + suge + "\n" + context.getString(R.string.email) + " " + ema + "\n");

            ArrayList<Uri> uris = new ArrayList<>();
            // paso becomes 1 only when a photo exists, and only then is EXTRA_STREAM added.
            int paso = 0;
            if (foto != null) {
                paso = 1;
                // insertImage saves the bitmap to the device gallery and returns its content URI
                // as a string, which gives the mail app a URI it can read as the attachment.
                String bitmapPath = MediaStore.Images.Media.insertImage(aplicacion.getContentResolver(), foto, "", null);
                Uri bitmapUri = Uri.parse(bitmapPath);
                uris.add(bitmapUri);
            }
            if (paso > 0) {
                emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            }
            // The chooser lets the user pick a mail app. The task does not wait for the mail to be
            // sent: onPostExecute closes this screen right after the chooser starts.
            context.startActivity(Intent.createChooser(emailIntent, ""));

            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes) {
            // The progress dialog is removed first, then finish() closes the form while the
            // chooser stays on top.
            aplicacion.quitarProgressDialog(BuzonSugerencias.this);
            finish();
        }
    }

    /**
     * Shows the two terms strings joined by a space with the second part bold and underlined, and
     * makes the whole text open WebViewPDF when tapped.
     */
    private void configurarPoliticaPrivacidad(){
        final String textoNormal = getString(R.string.terminos);
        final String textoNegrita = getString(R.string.terminos2);
        SpannableString str = new SpannableString(textoNormal+" "+textoNegrita);
        // The span starts one character past textoNormal to skip the space. If textoNormal has 10
        // characters, bold and underline cover index 11 through the end.
        str.setSpan(new StyleSpan(Typeface.BOLD), textoNormal.length()+1, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new UnderlineSpan(),textoNormal.length()+1, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text_privacidad.setText(str);
        text_privacidad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 0 gets no handling, because onActivityResult reacts only to
                // REQUEST_IMAGE_CAPTURE, which is 1.
                Intent intent = new Intent(getBaseContext(), WebViewPDF.class);
                startActivityForResult(intent, 0);
            }
        });
    }
}
