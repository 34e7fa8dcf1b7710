/*
 * Handles Firebase instance-ID token refreshes by telling the server about the old and new token
 * and, once the server confirms, saving the new token locally. onTokenRefresh fetches the current
 * token and passes it to sendRegistrationToServer, which compares it with the token stored in
 * shared preferences. When they differ it builds a one-element JSON array, sends it through
 * LlamadaPost under "cambiotoken", and a completion listener reads the reply's success flag. Only
 * a reply with success true overwrites the stored token, so a failed or empty reply keeps the old
 * token stored.
 */
package com.bratevio.castrourdiales.firebasepush;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bratevio.castrourdiales.clases.AsyncListener;
import com.bratevio.castrourdiales.clases.LlamadaPost;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";
    /**
     * Kept as a field so the anonymous listener can read the result of this same request.
     */
    LlamadaPost llamadapost;

    @Override
    public void onTokenRefresh() {
        //Se ejecuta cuando Firebase ha actualizado la identificación de la aplicación.
        //Se recupera la identificación de registro actualizada.

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(final String refreshedToken) {
        final SharedPreferences shared = getSharedPreferences("Moventis", Context.MODE_PRIVATE);
        // Defaults to "" when nothing is stored yet, so on first run any token differs and gets
        // sent.
        String token_viejo = shared.getString("token", "");
        if(token_viejo != null) {
            // A server call is made only when the new token differs from the stored one.
            if (!token_viejo.matches(refreshedToken)) {
                JSONArray array = new JSONArray();
                JSONObject cambio;
                try {
                    cambio = new JSONObject();
                    cambio.put("token_viejo", token_viejo);
                    cambio.put("token_nuevo", refreshedToken);
                    cambio.put("dispositivo", 1);

                    array.put(cambio);
                } catch (Exception e) {
                    Log.d("ERROR", "ERROR:" + e.getMessage());
                }
                llamadapost = new LlamadaPost("cambiotoken", array.toString(), 10000, false, "", null, null, getApplicationContext());
                llamadapost.execute("");
                llamadapost.completionCode = new AsyncListener() {
                    @Override
                    public void onComplete() {
                        // The reply is read from the LlamadaPost instance itself; a null or empty
                        // reply is ignored and nothing is saved.
                        String resultado = llamadapost.getResultado();
                        Log.d("RES", "RES:" + resultado);
                        // Dismisses any progress dialog still showing before the reply is handled.
                        if (llamadapost.isLoading())
                            llamadapost.quitarProgressDialog();
                        if (resultado != null && !resultado.equals("")) {
                            try {
                                JSONObject r = new JSONObject(resultado);
                                // getBoolean throws when success is missing or not a boolean; the
                                // catch below swallows that, leaving the stored token unchanged.
                                boolean success = r.getBoolean("success");

                                if (success) {
                                    SharedPreferences sharedPref2 = getSharedPreferences("Moventis", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPref2.edit();
                                    editor.putString("token", refreshedToken);
                                    // commit writes synchronously, so the new token is saved
                                    // before the listener returns.
                                    editor.commit();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                };

            }
        }
    }
}
