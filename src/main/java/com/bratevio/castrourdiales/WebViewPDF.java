/*
 * Shows a WebView created in code as the whole screen and loads an HTML page bundled in the app's
 * assets; no layout file is used.
 */
package com.bratevio.castrourdiales;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/** Politica de privacidad de los formularios. */
public class WebViewPDF extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView web = new WebView(this);
        setContentView(web);
        web.loadUrl("file:///android_asset/politica_privacidad.html");
    }
}
