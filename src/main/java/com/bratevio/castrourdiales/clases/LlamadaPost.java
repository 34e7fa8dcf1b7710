/*
 * Sends one JSON POST in the background and hands the response body back on the main thread.
 * onPreExecute may show an indeterminate loading dialog. doInBackground posts parametros to the
 * base URL from the preferences plus metodo. onPostExecute stores the outcome and then fires
 * completionCode. Callers set completionCode before execute and read getResultado inside
 * onComplete; in this class only quitarProgressDialog closes the dialog.
 */
package com.bratevio.castrourdiales.clases;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.bratevio.castrourdiales.BratevioUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Llamada POST al API de tiempo real: envia el JSON "parametros" a URLBASE + metodo.
 * La preferencia "urlBase" cambia la direccion del API.
 */
public class LlamadaPost extends AsyncTask<String, Void, String> {
    /**
     * Default base, used when no urlBase preference is stored; it ends in a slash because metodo
     * is appended to it directly.
     */
    public static final String URLBASE = "https://apps.alsa.es/gdws/api/rti/";

    /**
     * Read once in onPostExecute, so it must be assigned before the task finishes; if it is still
     * null, the result is stored but no one is told.
     */
    public AsyncListener completionCode;
    private final String url;
    private final String parametros;
    private final int timeout;
    private final boolean mostrarCargando;
    private final String mensaje;
    private final Context context;
    private ProgressDialog progressDialog;
    /**
     * Stays null until onPostExecute runs, so a read before completion looks the same as a call
     * that failed with an exception.
     */
    private String resultado;

    public LlamadaPost(String metodo, String parametros, int timeout, boolean mostrarCargando, String mensaje, Object extra1, Object extra2, Context context) {
        // The base is resolved here, at construction, so a later change to the urlBase preference
        // only affects calls created afterwards; for example, base ".../rti/" with metodo "x"
        // targets ".../rti/x".
        this.url = BratevioUtils.getPreferencias("urlBase", URLBASE, context) + metodo;
        this.parametros = parametros;
        this.timeout = timeout;
        this.mostrarCargando = mostrarCargando;
        this.mensaje = mensaje;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        // With a context that is not an Activity, such as the Application, no dialog is shown and
        // isLoading stays false.
        if (mostrarCargando && context instanceof Activity) {
            progressDialog = ProgressDialog.show(context, "", mensaje, true);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        HttpParams httpParams = new BasicHttpParams();
        // The connect wait and the read wait both use the same timeout, in milliseconds.
        HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
        HttpConnectionParams.setSoTimeout(httpParams, timeout);
        DefaultHttpClient client = new DefaultHttpClient(httpParams);
        try {
            HttpPost post = new HttpPost(url);
            post.setEntity(new StringEntity(parametros, "UTF-8"));
            post.addHeader("content-type", "application/json");
            post.addHeader("Accept", "application/json");
            HttpResponse response = client.execute(post);
            HttpEntity entity = response.getEntity();
            // There are three outcomes: the UTF-8 body on status 200 with an entity, an empty
            // string on any other status or a missing body, and null when the request throws, such
            // as a refused connection or a timeout.
            if (response.getStatusLine().getStatusCode() == 200 && entity != null) {
                return EntityUtils.toString(entity, "UTF-8");
            }
            return "";
        } catch (Exception e) {
            Log.d("LlamadaPost", "LlamadaPost " + url + ": " + e);
            return null;
        } finally {
            // Runs on all three paths and releases the client's connections after this single
            // call.
            client.getConnectionManager().shutdown();
        }
    }

    @Override
    protected void onPostExecute(String resultado) {
        // Stored before the callback so that onComplete can already read it through getResultado.
        this.resultado = resultado;
        if (completionCode != null) {
            completionCode.onComplete();
        }
    }

    public String getResultado() {
        return resultado;
    }

    public boolean isLoading() {
        return progressDialog != null && progressDialog.isShowing();
    }

    public void quitarProgressDialog() {
        progressDialog.dismiss();
    }
}
