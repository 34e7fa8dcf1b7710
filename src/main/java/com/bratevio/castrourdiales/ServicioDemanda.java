/*
 * Collects a demand request made of a suggestion, a phone number and a location, and hands it to
 * an email app as a message to a fixed address. Tapping the send area validates the form. If the
 * suggestion is filled and the privacy box is ticked, it starts TaskEnvio, which shows a progress
 * dialog, builds the email intent with a chooser, then hides the dialog and closes the screen. The
 * click handler copies the field texts into telf, suge and ubi before starting the task, and the
 * task reads those shared fields. Tapping the privacy text opens WebViewPDF.
 */
package com.bratevio.castrourdiales;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class ServicioDemanda extends AppCompatActivity {
    private static final String TAG = "ServicioDemanda";
    private VelezAplicacion aplicacion;
    private CheckBox checkbox_privacidad;
    private Resources r;
    Context context;
    EditText sugerencia, telefono, ubicacion;
    /**
     * Target address placed in EXTRA_EMAIL; telf, ubi and suge hold the form values captured on
     * each send tap.
     */
    String email_alsa="demanda@transporte.example",telf,ubi,suge;
    /**
     * Optional image; when non-null, TaskEnvio stores it in the media store and attaches it to the
     * email.
     */
    Bitmap foto;
    private TextView text_privacidad;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.servicio_demanda);
        aplicacion = (VelezAplicacion) getApplication();
        context = this;
        r = getResources();
        // Firebase para analíticas
        Bundle bundleFrebase = new Bundle();
        // The screen is reported as a SELECT_CONTENT event whose item id and name are both TAG.
        bundleFrebase.putString(FirebaseAnalytics.Param.ITEM_ID, TAG);
        bundleFrebase.putString(FirebaseAnalytics.Param.ITEM_NAME, TAG);
        bundleFrebase.putString(FirebaseAnalytics.Param.CONTENT_TYPE,"trackScreen");
        aplicacion.getFirebase().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT,bundleFrebase);

        //se inicializan las variables
        sugerencia = (EditText)findViewById(R.id.textViewsugerencia2);
        telefono = (EditText)findViewById(R.id.editTextTelefono);
        ubicacion = (EditText)findViewById(R.id.editTextUbicacion);
        LinearLayout enviar = (LinearLayout)findViewById(R.id.enviar);
        enviar.setClickable(true);
        enviar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The texts are copied on every tap so that the task sends what is on screen at
                // that moment.
                telf = telefono.getText().toString();
                suge = sugerencia .getText().toString();
                ubi = ubicacion.getText().toString();

                // Only the suggestion is required, so phone and location may be empty. Because the
                // check compares against the empty string, a suggestion of only spaces passes.
                if(suge.equalsIgnoreCase(""))
                {   // si los campos clave están vacíos, el email no se puede enviar

                    AlertDialog.Builder adb=new AlertDialog.Builder(ServicioDemanda.this);
                    adb.setTitle(R.string.errorbuzon2);
                    adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    final AlertDialog dialog = adb.create();
                    dialog.show();
                    // The button exists only after show(), so its colour can only be set after
                    // that call.
                    Button nbutton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    nbutton.setTextColor(Color.BLACK);

                }
                else
                {
                    // checkbox_privacidad is assigned further down in onCreate. That is enough,
                    // because clicks only arrive after onCreate has returned.
                    if (checkbox_privacidad.isChecked()) {
                        // An AsyncTask instance can execute only once, so a new one is created for
                        // each accepted tap.
                        TaskEnvio mitask = new TaskEnvio();
                        mitask.execute();
                    } else {
                        AlertDialog.Builder adb=new AlertDialog.Builder(ServicioDemanda.this);
                        adb.setTitle(R.string.aceptar_terminos);
                        adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        final AlertDialog dialog = adb.create();
                        dialog.show();
                        Button nbutton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        nbutton.setTextColor(Color.BLACK);
                    }

                }
            }
        });
        /** Activamos ActionBar */
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        ActionBar actionBar = getSupportActionBar();
        // Passing null as the parent means the header is inflated without layout params from a
        // container; the ActionBar supplies its own when it is set as the custom view.
        View actionBarView = getLayoutInflater().inflate(R.layout.cabecera_principal2, null);

        actionBar.setCustomView(actionBarView);

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Política de privacidad
        checkbox_privacidad = findViewById(R.id.checkbox_privacidad);
        // Two states, checked and the empty default, map to the same black, so the box tint stays
        // black whether or not it is ticked.
        int[][] states = new int[][] { new int[] { android.R.attr.state_checked}, new int[] {} };
        int[] colors = new int[] {Color.BLACK, Color.BLACK };

        // setButtonTintList exists only from API 21, so older devices keep the default tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            checkbox_privacidad.setButtonTintList(new ColorStateList(states, colors));
        }
        text_privacidad = findViewById(R.id.text_privacidad);
        configurarPoliticaPrivacidad();
    }

    private void configurarPoliticaPrivacidad() {

        // Pasarle texto a spanable y hacerlo negrita y subrayado
        String normalText = getString(R.string.terminos);
        String boldText = getString(R.string.terminos2);

        // The bold and underline spans start one past normalText to skip the joining space. For
        // example, with "abc" and "de" the text is "abc de" of length 6, and the spans cover 4 to
        // 6, which is "de".
        SpannableString str = new SpannableString(normalText + " " + boldText);
        str.setSpan(new StyleSpan(Typeface.BOLD), normalText.length() + 1, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new UnderlineSpan(),  normalText.length() + 1, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        text_privacidad.setText(str);
        text_privacidad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request code 0 is not handled anywhere in this class.
                Intent i = new Intent(getBaseContext(), WebViewPDF.class);
                startActivityForResult(i, 0);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action bar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) onBackPressed();

        return super.onOptionsItemSelected(item);
    }
    /**
     * Neither the String params nor the Float progress type is used. The Integer result is always
     * null, and onPostExecute ignores it.
     */
    private class TaskEnvio extends AsyncTask<String, Float, Integer>
    {
        @Override
        protected void onPreExecute()
        {
            // The dialog is shown on the UI thread before the background step and removed in
            // onPostExecute.
            aplicacion.mostrarProgressDialog(r.getString(R.string.enviando), ServicioDemanda.this);
        }

        @Override
        protected Integer doInBackground(String... params)
        {
            String asunto = context.getString(R.string.email_asunto_demanda);

            // ACTION_SEND_MULTIPLE is used so that EXTRA_STREAM can carry a list of URIs.
            final Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {email_alsa});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, asunto);
            // The body has one line per field, each with its localized label followed by a space
            // and the captured value.
            emailIntent.putExtra(Intent.EXTRA_TEXT,
                    context.getString(R.string.telefono)+" "+telf+"\n"+
                            context.getString(R.string.ubicacion)+" "+ubi+"\n"+
                            context.getString(R.string.sugerencia)+" "+suge);
            ArrayList<Uri> uris = new ArrayList<Uri>();
            //Handles each attachment uri//
            boolean existecaptura = false;
            Uri tmp = null;

            if(foto!=null)
            {
                existecaptura = true;
                // The bitmap is written to the shared media store, and the returned string is
                // parsed into the URI that the email app reads.
                String path = MediaStore.Images.Media.insertImage(aplicacion.getContentResolver(), foto, "", null);
                tmp = Uri.parse(path);
                uris.add(tmp);
            }

            // EXTRA_STREAM is added only when an image was stored; otherwise the intent carries
            // text alone.
            if(existecaptura)
                emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

            // The chooser title is empty, so the picker shows no heading.
            context.startActivity(Intent.createChooser(emailIntent,""));

            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes)
        {
            aplicacion.quitarProgressDialog(ServicioDemanda.this);
            // The activity finishes right after the chooser is launched, so the user returns to
            // the previous screen rather than to this form.
            finish();
        }
    }

}
