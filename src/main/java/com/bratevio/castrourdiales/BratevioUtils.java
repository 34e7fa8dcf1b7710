/*
 * Stores string settings in the private preferences file "VELEZ", opened by name on each call, so
 * every context of the app shares them.
 */
package com.bratevio.castrourdiales;

import android.content.Context;

/** Preferencias de la aplicacion ("VELEZ", como VelezAplicacion). */
public class BratevioUtils {

    public static String getPreferencias(String clave, String porDefecto, Context context) {
        return context.getSharedPreferences("VELEZ", Context.MODE_PRIVATE).getString(clave, porDefecto);
    }

    public static void setPreferencias(String clave, String valor, Context context) {
        // commit writes synchronously, so a get straight after this sees the value.
        context.getSharedPreferences("VELEZ", Context.MODE_PRIVATE).edit().putString(clave, valor).commit();
    }
}
