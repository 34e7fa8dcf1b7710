/*
 * Holds the app's custom permission names as string constants for code that references them.
 */
package com.bratevio.castrourdiales;

public final class Manifest
{
    public static final class permission
    {

        public static final String C2D_MESSAGE = "com.bratevio.castrourdiales.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.bratevio.castrourdiales.permission.MAPS_RECEIVE";

    }
}
