/*
 * Stores favourite stops (Parada) in one SQLite table keyed by stop id. Each public method opens
 * the writable database into the shared field, runs one query or statement, and closes it again
 * through the overridden close(), so callers need no open or close calls of their own. Filter and
 * correspondence lists are saved as "|"-joined text and split back into lists when read. Failures
 * come back as false or null rather than exceptions.
 */
package com.bratevio.castrourdiales;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bratevio.castrourdiales.clases.Parada;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class BDHelper extends SQLiteOpenHelper {
    /**
     * CONSTANTES
     */
    private static final String DATABASE_NAME = "com.bratevio.castrourdiales.db";
    private static String table_favoritas = "favoritas";
    /**
     * onUpgrade does nothing, so raising this version changes no existing schema.
     */
    private static int DATABASE_VERSION = 1;
    /**
     * VARIABLES LOCALES
     */

    SQLiteDatabase database;

    public BDHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Because id_parada is the primary key, each stop has at most one row and INSERT OR
        // REPLACE overwrites it; coordinates are kept as text and parsed back on read.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + table_favoritas + "(id_parada INTEGER PRIMARY KEY,nombre VARCHAR,filtros VARCHAR,corres VARCHAR,latitud VARCHAR,longitud VARCHAR)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void close() {
        database.close();
    }

    /**
     * true si la parada existe en favoritas y false en caso contrario
     */
    public boolean esFavorita(Parada parada) {
        boolean resultado;

        try {
            database = getWritableDatabase();
            Cursor cur = database.rawQuery("SELECT * from " + table_favoritas + " where id_parada=" + parada.getId(), new String[]{});

            // With the primary key, the count is 0 or 1, so any row means the stop is a favourite.
            if (cur.getCount() > 0) {
                cur.close();
                close();
                resultado = true;
            } else {
                cur.close();
                close();
                resultado = false;
            }
        } catch (Exception e) {
            close();
            resultado = false;
        }

        return resultado;
    }

    /**
     * true si lo inserta y false en caso contrario
     */
    public boolean anadirFavorita(Parada p) {
        boolean resultado;
        try {
            //Primero concatenamos las filtros y correspondencias;
            String filtros = "";

            // Each item gets a leading "|", so ["A","B"] becomes "|A|B" and an empty list becomes
            // ""; the tokenizer later drops the empty leading token.
            for (int i = 0; i < p.getFiltros().size(); i++) {
                filtros = filtros + "|" + p.getFiltros().get(i);
            }

            String corres = "";

            for (int i = 0; i < p.getCorrespondencias().size(); i++) {
                corres = corres + "|" + p.getCorrespondencias().get(i);
            }

            database = getWritableDatabase();
            // Single quotes are doubled so names such as O'Neil stay inside their SQL string
            // literals.
            String consulta = "INSERT OR REPLACE INTO " + table_favoritas + " VALUES (" + p.getId() + ",'" + p.getNombre().replace("'", "''") + "','" + filtros.replace("'", "''") + "','" + corres.replace("'", "''") + "','" + p.getLatitud() + "','" + p.getLongitud() + "')";
            database.execSQL(consulta);
            close();
            resultado = true;
        } catch (Exception e) {
            close();
            e.printStackTrace();
            resultado = false;
        }

        return resultado;
    }

    /**
     * true si lo quita y false en caso contrario
     */
    public boolean quitarFavorita(Parada p) {
        boolean resultado;
        try {
            database = getWritableDatabase();
            // Reports true even when no row matched the id.
            database.delete(table_favoritas, "id_parada=" + p.getId(), new String[]{});
            close();
            resultado = true;
        } catch (Exception e) {
            close();
            resultado = false;
        }

        return resultado;
    }

    public ArrayList<Parada> getFavoritas() {
        ArrayList<Parada> salida;
        try {
            salida = new ArrayList<Parada>();
            database = getWritableDatabase();
            Cursor cur = database.rawQuery("SELECT * from " + table_favoritas, new String[]{});
            cur.moveToFirst();

            while (!cur.isAfterLast()) {
                int id = cur.getInt(0);
                String nombre = cur.getString(1);
                String filtros = cur.getString(2);
                String correspondencias = cur.getString(3);
                // Text that is not a number throws here, so the whole call returns null instead of
                // a partial list.
                double latitud = Double.parseDouble(cur.getString(4));
                double longitud = Double.parseDouble(cur.getString(5));
                Parada favorita = new Parada(id, nombre, longitud, latitud, 0, stringtoArraylist(correspondencias), stringtoArraylist(filtros));
                salida.add(favorita);
                cur.moveToNext();
            }

            cur.close();
            close();
        } catch (Exception e) {
            close();
            // Callers must tell null (failure) apart from an empty list (no favourites).
            salida = null;
        }
        return salida;
    }

    /**
     * Consecutive "|" separators count as one, so no empty items appear; null text throws inside
     * the try and yields null.
     */
    private ArrayList<String> stringtoArraylist(String texto) {
        ArrayList<String> list;
        try {
            list = new ArrayList<String>();
            StringTokenizer tokens = new StringTokenizer(texto, "|");

            while (tokens.hasMoreTokens()) {
                String item = tokens.nextToken();
                list.add(item);
            }
        } catch (Exception e) {
            list = null;
        }
        return list;
    }
}
